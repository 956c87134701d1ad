/*
 * The start command's host (not part of the app): it does Android's part under Robolectric and
 * the game script's part, and no more. It starts the stand-in game server, points
 * HttpRequest.base at it and launches AppActivity. Then each line of standard input is either a
 * script call, "<methodName> <jsonValue>" (the value may be absent), or a host event: "back"
 * presses the back key, "ok" the button of the alert on screen, "signin <id> <name>" answers the
 * sign-in screen with that account and "signin" alone cancels it. After each line the work that it
 * started is let finish, and what changed on the screen is printed.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pritarex.afk.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.bridge.NativeJsBridge;
import org.cocos2dx.javascript.net.HttpRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws IOException {
        AppActivity activity = start();
        Map<String, String> screen = new HashMap<>();
        showChanges(activity, screen);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            Set<Thread> before = threads();
            try {
                String result = act(activity, line.trim());
                if (result != null) {
                    System.out.println("return: " + result);
                }
                settle(before);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            showChanges(activity, screen);
        }
    }

    /** Starts the game server, points HttpRequest.base at it and launches AppActivity. */
    public static AppActivity start() throws IOException {
        HttpRequest.base = GameServer.start();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Runs one input line and lets the work it started finish; returns what act returns. */
    public static String line(AppActivity activity, String line) {
        Set<Thread> before = threads();
        String result = act(activity, line);
        settle(before);
        return result;
    }

    /** Runs one input line; returns what a script call returned, or null for a host event. */
    private static String act(AppActivity activity, String line) {
        String[] words = line.split(" ", 2);
        String value = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return null;
            case "ok":
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                return null;
            case "signin":
                ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
                if (signIn != null) {
                    String[] account = value.split(" ", 2);
                    Intent data = value.isEmpty() ? null : new Intent().putExtras(signIn.intent)
                            .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, account[0])
                            .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, account.length > 1 ? account[1] : "");
                    shadowOf(activity).callOnActivityResult(signIn.requestCode,
                            data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                }
                return null;
            default:
                return NativeJsBridge.cocosCallJava(words[0], value);
        }
    }

    private static Set<Thread> threads() {
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /**
     * Runs the main looper and waits for the threads started since before, until neither has more
     * to do. Looper threads and idle pool threads live on and are not waited for.
     */
    private static void settle(Set<Thread> before) {
        for (boolean busy = true; busy; ) {
            ShadowLooper.idleMainLooper();
            busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (!before.contains(thread.getKey()) && !thread.getKey().isDaemon()
                        && !(thread.getKey() instanceof HandlerThread) && !idleInPool(thread.getValue())) {
                    busy = true;
                    try {
                        thread.getKey().join(10);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private static boolean idleInPool(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().equals(ThreadPoolExecutor.class.getName()) && frame.getMethodName().equals("getTask")) {
                return true;
            }
        }
        return false;
    }

    /** Prints, one line each, what changed on the screen since the last call. */
    private static void showChanges(AppActivity activity, Map<String, String> screen) {
        Map<String, String> now = new LinkedHashMap<>();
        now.put("splash", activity.findViewById(R.id.splashLayoutId).getVisibility() == View.VISIBLE ? "shown" : "gone");
        int orientation = activity.getRequestedOrientation();
        now.put("orientation", orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait"
                : orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape" : "unspecified");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        now.put("alert", dialog == null || !dialog.isShowing() ? "none" : "\"" + shadowOf(dialog).getMessage()
                + "\" [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
        for (Map.Entry<String, String> entry : now.entrySet()) {
            if (!entry.getValue().equals(screen.put(entry.getKey(), entry.getValue()))) {
                System.out.println("screen: " + entry.getKey() + " " + entry.getValue());
            }
        }
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("screen: started " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getDataString()));
        }
    }
}

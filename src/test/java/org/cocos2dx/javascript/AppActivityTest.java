/*
 * Robolectric tests that drive AppActivity through Launcher, as the game script and the user
 * would. Each Launcher.line call is either a script method with its JSON or a host event such as
 * "back" or "ok". Calls from Java into the script are checked through evaluated, the list of
 * JavaScript strings the bridge handed to the engine. The tests cover start-up state, constant
 * getters, the splash, orientation, URL opening, the alert, analytics mapping, the back key,
 * escaping of script arguments and the keyboard shift.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evaluated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pritarex.afk.R;

import org.cocos2dx.javascript.bridge.NativeJsBridge;
import org.cocos2dx.javascript.platform.LogUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.io.IOException;
import java.util.List;

import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private AppActivity activity;

    @Before
    public void start() throws IOException {
        // The flag is set true before launch, so finding it false afterwards shows the activity's
        // start-up reset it.
        LogUtils.log_flag = true;
        // evaluated is static and shared by all tests. Clearing it lets each test see only its own
        // script calls.
        evaluated.clear();
        activity = Launcher.start();
    }

    @Test
    public void startReadsTestFlagAndShowsSplash() {
        assertFalse(LogUtils.log_flag);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashLayoutId).getVisibility());
    }

    @Test
    public void constantsAndPackageName() {
        // Launcher.line returns what cocosCallJava returned, so these getters answer with plain
        // strings.
        assertEquals("0", Launcher.line(activity, "getTestIdx"));
        assertEquals("1100", Launcher.line(activity, "getPackId"));
        assertEquals("100", Launcher.line(activity, "getClientType"));
        assertEquals("20010047", Launcher.line(activity, "getAppId"));
        assertEquals("com.pritarex.afk", Launcher.line(activity, "getPackageName"));
    }

    @Test
    public void unknownMethodReturnsEmpty() {
        // An unknown method name returns "" and makes no script call.
        assertEquals("", Launcher.line(activity, "noSuchMethod {}"));
        assertTrue(evaluated.isEmpty());
    }

    @Test
    public void webInitHidesSplash() {
        Launcher.line(activity, "webInit");
        assertEquals(View.GONE, activity.findViewById(R.id.splashLayoutId).getVisibility());
    }

    @Test
    public void setOrientation() {
        Launcher.line(activity, "setOrientation {\"is_portrait\":\"1\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Launcher.line(activity, "setOrientation {\"is_portrait\":\"0\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Launcher.line(activity, "setOrientation {\"is_portrait\":\"1\"}");
        // Empty JSON leaves the orientation as it was, here portrait.
        Launcher.line(activity, "setOrientation {}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void openUrlOnlyForHttpUrls() {
        Launcher.line(activity, "openURL {\"url\":\"http://example.com/news\"}");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/news", opened.getDataString());
        Launcher.line(activity, "doOpenCenter {\"url\":\"https://example.com/center\"}");
        assertEquals("https://example.com/center", shadowOf(activity).getNextStartedActivity().getDataString());

        // An empty url and a non-http scheme start no activity. The two earlier intents were
        // already taken, so a null next intent means nothing new was started.
        Launcher.line(activity, "openURL {\"url\":\"\"}");
        Launcher.line(activity, "doOpenCenter {\"url\":\"market://details\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void alertButtonSendsResult() {
        Launcher.line(activity, "showAlert {\"callFuncId\":\"7\",\"alertMessage\":\"Saved\",\"alertButton\":\"Close\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(dialog).getMessage().toString());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Nothing reaches the script until the button is pressed.
        assertTrue(evaluated.isEmpty());

        // "ok" clicks the positive button, which closes the dialog and reports code "0" with
        // callFuncId 7.
        Launcher.line(activity, "ok");
        assertFalse(dialog.isShowing());
        assertEquals(List.of("$nativeJsdk.javaCallCocos('showAlertResult', '{\"code\":\"0\",\"reason\":\"success\",\"callFuncId\":\"7\"}')"), evaluated);
    }

    @Test
    public void analyticsEvents() {
        // af_purchase goes to AppsFlyer unchanged and to Firebase as "purchase", with value parsed
        // to the double 9.99.
        Launcher.line(activity, "appsFlyerLibEvent {\"Event\":\"af_purchase\",\"Values\":{\"value\":\"9.99\",\"currency\":\"USD\"}}");
        assertEquals("USD", AppsFlyerLib.logged.get("af_purchase").get("currency"));
        Bundle purchase = FirebaseAnalytics.logged.get("purchase");
        assertEquals(9.99, (Double) purchase.get("value"), 0);
        assertEquals("USD", purchase.get("currency"));

        // Other event names reach Firebase with an "F" prefix, and their values stay strings.
        Launcher.line(activity, "appsFlyerLibEvent {\"Event\":\"level_up\",\"Values\":{\"level\":\"3\"}}");
        assertTrue(AppsFlyerLib.logged.containsKey("level_up"));
        assertEquals("3", FirebaseAnalytics.logged.get("Flevel_up").get("level"));

        // An empty value stays "" rather than being parsed, and a JSON null arrives as the string
        // "null". The call itself returns "success".
        assertEquals("success", NativeJsBridge.cocosCallJava("appsFlyerLibEvent", "{\"Event\":\"af_purchase\",\"Values\":{\"value\":\"\",\"level\":null}}"));
        assertEquals("", FirebaseAnalytics.logged.get("purchase").get("value"));
        assertEquals("null", FirebaseAnalytics.logged.get("purchase").get("level"));
    }

    @Test
    public void backKeyGoesToScript() {
        Launcher.line(activity, "back");
        assertEquals(List.of("$nativeJsdk.javaCallCocos('onKeyDownBack', '')"), evaluated);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void javaCallCocosEscapesQuotesAndNewLines() {
        // Quote, backslash, newline and carriage return are escaped, so the argument stays a valid
        // single-quoted JavaScript literal. A null argument becomes 'null'.
        NativeJsBridge.javaCallCocos("m", "it's\\a\nb\r");
        NativeJsBridge.javaCallCocos("m", null);
        assertEquals(List.of("$nativeJsdk.javaCallCocos('m', 'it\\'s\\\\a\\nb\\r')",
                "$nativeJsdk.javaCallCocos('m', 'null')"), evaluated);
    }

    @Test
    public void keyboardMovesGameViewAboveTappedPoint() {
        View game = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int rootHeight = game.getRootView().getHeight();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        Rect visible = new Rect();
        game.getWindowVisibleDisplayFrame(visible);

        // The keyboard leaves the upper half of the window visible; the tap was near the bottom.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, rootHeight - 40, 0));
        // Halving the display height makes the visible frame half the window. The layout dispatch
        // below makes the adaptation recompute.
        display.setHeight(rootHeight / 2);
        game.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(rootHeight - 40, AppActivity.clickY);
        // For rootHeight 1000 the tap is at Y 960 and the visible frame ends at 500. The view
        // moves up by 960 − 500 + 50 = 510, so translationY is −510.
        assertEquals(-(rootHeight - rootHeight / 2 - 40 + 50), game.getTranslationY(), 0);

        // With the full height restored, the shift goes back to 0.
        display.setHeight(visible.height());
        game.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(0, game.getTranslationY(), 0);
    }
}

/*
 * Tests Google sign-in end to end against the game server that Launcher starts. The script's
 * googleLogin opens the sign-in screen, a host "signin" line answers it, and the server's login
 * result reaches the script as googleLoginResult. The tests also cover the server address getter,
 * cancelled and unreachable logins, the missing callFuncId, test mode, and RSASign's rule for the
 * signed content.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evaluated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.cocos2dx.javascript.net.HttpRequest;
import org.cocos2dx.javascript.platform.JsonUtils;
import org.cocos2dx.javascript.platform.LocalStorageUtils;
import org.cocos2dx.javascript.platform.LogUtils;
import org.cocos2dx.javascript.sign.RSASign;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppActivity activity;

    @Before
    public void start() throws IOException {
        evaluated.clear();
        activity = Launcher.start();
    }

    /** Opens the sign-in screen for callFuncId, answers it with the line, returns the script's result. */
    private String login(String callFuncId, String signIn) {
        // Cleared so the single-result check below counts only this login's answer.
        evaluated.clear();
        Launcher.line(activity, "googleLogin {\"callFuncId\":\"" + callFuncId + "\"}");
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", shadowOf(activity).getNextStartedActivity().getAction());
        Launcher.line(activity, signIn);
        assertEquals(1, evaluated.size());
        String line = evaluated.get(0);
        assertTrue(line, line.startsWith("$nativeJsdk.javaCallCocos('googleLoginResult', '"));
        // Keeps the text between ", '" and the closing "')", which is the JSON argument sent to
        // the script.
        return line.substring(line.indexOf(", '") + 3, line.length() - 2);
    }

    @Test
    public void getDomainReturnsServerAddress() {
        assertEquals(HttpRequest.base, Launcher.line(activity, "getDomain"));
        // Launcher.start points base at the local game server over plain http.
        assertTrue(HttpRequest.base.startsWith("http://"));
    }

    @Test
    public void googleLoginGetsUidFromServer() {
        String answer = login("9", "signin g-100 Ann");
        assertEquals("0", JsonUtils.getJsonString(answer, "code"));
        assertEquals("9", JsonUtils.getJsonString(answer, "callFuncId"));
        String uid = JsonUtils.getJsonString(answer, "uid");
        // A successful login also stores the uid under now_uid.
        assertEquals(uid, LocalStorageUtils.getInstance().getKey(activity, "now_uid"));

        // The same account id gets the same uid again, while a different account gets a different
        // one.
        assertEquals(uid, JsonUtils.getJsonString(login("10", "signin g-100 Ann"), "uid"));
        assertNotEquals(uid, JsonUtils.getJsonString(login("11", "signin g-200 Bob"), "uid"));
    }

    @Test
    public void googleLoginFailures() throws IOException {
        // "signin" with no account cancels the screen. The answer is code "-1" with "google login
        // fail", and no request is made.
        assertEquals("{\"code\":\"-1\",\"reason\":\"google login fail\",\"callFuncId\":\"12\"}", login("12", "signin"));

        // Port 0 takes a free port, and closing the socket leaves a port nothing listens on, so
        // the login request fails to connect. The next test's start resets base.
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpRequest.base = "http://localhost:" + closed.getLocalPort() + "/";
        }
        String answer = login("13", "signin g-300 Cy");
        assertEquals("-1", JsonUtils.getJsonString(answer, "code"));
        assertEquals("13", JsonUtils.getJsonString(answer, "callFuncId"));
        // The failed login stores no uid, so the key reads back "".
        assertEquals("", LocalStorageUtils.getInstance().getKey(activity, "now_uid"));
    }

    @Test
    public void googleLoginWithoutCallFuncIdStartsNothing() {
        Launcher.line(activity, "googleLogin {\"callFuncId\":\"\"}");
        // An empty callFuncId starts no sign-in screen and sends the script nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(evaluated.isEmpty());
    }

    @Test
    public void googleLoginInTestModeAnswersAtOnce() {
        // With the test flag on, googleLogin answers at once with "this is testing" and opens no
        // screen.
        LogUtils.log_flag = true;
        Launcher.line(activity, "googleLogin {\"callFuncId\":\"14\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("$nativeJsdk.javaCallCocos('googleLoginResult', '{\"code\":\"-1\",\"reason\":\"this is testing\",\"callFuncId\":\"14\"}')"), evaluated);
    }

    @Test
    public void signedContentIsSortedWithoutSignAndEmptyValues() {
        Map<String, String> data = new HashMap<>();
        data.put("uid", "7");
        data.put("app_id", "20010047");
        data.put("sign", "old");
        data.put("cp_uid", "");
        data.put("phone_model", null);
        data.put("eg_order_id", "0");
        // Sorted by key: sign, the empty cp_uid and the null phone_model are left out.
        assertEquals("app_id=20010047&eg_order_id=0&uid=7", RSASign.getContent(data));
    }
}

/*
 * Tests Google Play purchases driven by script calls. googlePay buys a product and has the server
 * check it, repairGpOrder re-sends purchases still owned, and ggPayRequest only buys. PaidStore
 * decides whether a purchase flow pays. printed captures standard output, so the game server's log
 * lines show what was sent. Results reach the script as JSON with a numeric code and the
 * callFuncId.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evaluated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PaidStore;

import org.cocos2dx.javascript.net.HttpRequest;
import org.cocos2dx.javascript.platform.LogUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.List;

import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * %s takes the callFuncId through String.format, so each call can be told apart in the
     * results.
     */
    private static final String PAY = "googlePay {\"product_id\":\"gem_60\",\"callFuncId\":\"%s\",\"order_id\":\"55\","
            + "\"uid\":\"100001\",\"app_id\":\"20010047\",\"cp_uid\":\"9\",\"device_id\":\"dev-1\"}";
    private static final String REPAIR = "repairGpOrder {\"uid\":\"100001\",\"app_id\":\"20010047\",\"cp_uid\":\"9\",\"device_id\":\"\"}";

    private AppActivity activity;

    @Before
    public void start() throws IOException {
        // The store's state is static, so every test starts unpaid with nothing owned, and the
        // After method resets it again.
        PaidStore.set(false);
        evaluated.clear();
        activity = Launcher.start();
    }

    @After
    public void unpaid() {
        PaidStore.set(false);
    }

    private static String result(String name, Object code, String callFuncId) {
        // The code is written without quotes, so it is a JSON number here, unlike the string codes
        // in the other tests.
        return "$nativeJsdk.javaCallCocos('" + name + "', '{\"code\":" + code + ",\"callFuncId\":\"" + callFuncId + "\"}')";
    }

    /** Runs the line and returns what it printed, the game server's lines among them. */
    private String printed(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Autoflush makes everything printed during the line land in seen. The finally block
        // restores System.out even if the line throws.
        System.setOut(new PrintStream(seen, true));
        try {
            Launcher.line(activity, line);
        } finally {
            System.setOut(out);
        }
        return seen.toString();
    }

    @Test
    public void googlePayUnpaidIsCancelled() {
        Launcher.line(activity, String.format(PAY, "20"));
        // An unpaid flow reports code 1 to the script.
        assertEquals(List.of(result("googlePayResult", 1, "20")), evaluated);
    }

    @Test
    public void googlePayPaidIsCheckedByServerAndConsumed() {
        PaidStore.set(true);
        // The game server logs "server: google_pay " when the check reaches it.
        assertTrue(printed(String.format(PAY, "21")).contains("server: google_pay "));
        // Consumed, so the same product can be bought again.
        Launcher.line(activity, String.format(PAY, "22"));
        // The second purchase of the same product also gets 0, because the first was consumed.
        assertEquals(List.of(result("googlePayResult", 0, "21"), result("googlePayResult", 0, "22")), evaluated);
    }

    @Test
    public void purchaseNotCheckedStaysOwnedUntilRepaired() throws IOException {
        PaidStore.set(true);
        // With nothing owned, repair prints nothing but script lines and sends the script no
        // result.
        assertEquals("", printed(REPAIR).replaceAll("script: .*\n", ""));
        assertTrue(evaluated.isEmpty());

        String server = HttpRequest.base;
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpRequest.base = "http://localhost:" + closed.getLocalPort() + "/";
        }
        // With the server unreachable, the paid purchase is not checked, nothing reaches the
        // script, and the purchase stays owned.
        Launcher.line(activity, String.format(PAY, "23"));
        assertTrue(evaluated.isEmpty());
        HttpRequest.base = server;
        Launcher.line(activity, String.format(PAY, "24"));
        // The product is still owned, so buying it again reports code 2.
        assertEquals(List.of(result("googlePayResult", 2, "24")), evaluated);

        String sent = printed(REPAIR);
        // The repair request carries a 32-hex device_id, although REPAIR passed an empty one, and
        // order 55 from the first purchase. The server answers code 0. (?s) lets . match across
        // the printed lines.
        assertTrue(sent, sent.matches("(?s).*device_id=[0-9a-f]{32}&eg_order_id=55&.*\"code\":0.*"));
        // The repaired purchase is reported as googlePayResult with callFuncId 24, the latest
        // googlePay call's id.
        assertEquals(List.of(result("googlePayResult", 2, "24"), result("googlePayResult", 0, "24")), evaluated);
    }

    @Test
    public void ggPayRequestResults() {
        PaidStore.set(true);
        Launcher.line(activity, "ggPayRequest {\"product_id\":\"gem_60\",\"callFuncId\":\"30\"}");
        PaidStore.set(false);
        Launcher.line(activity, "ggPayRequest {\"product_id\":\"gem_60\",\"callFuncId\":\"31\"}");
        Launcher.line(activity, "ggPayRequest {\"callFuncId\":\"32\"}");
        Launcher.line(activity, "ggPayRequest {\"product_id\":\"gem_60\"}");
        // Only 30 (paid, 0) and 31 (unpaid, 1) answer. A missing product_id or callFuncId gives no
        // result.
        assertEquals(List.of(result("ggPayRequestResult", 0, "30"), result("ggPayRequestResult", 1, "31")), evaluated);
    }

    @Test
    public void testModeSkipsBilling() {
        PaidStore.set(true);
        LogUtils.log_flag = true;
        Launcher.line(activity, String.format(PAY, "40"));
        Launcher.line(activity, REPAIR);
        Launcher.line(activity, "ggPayRequest {\"product_id\":\"gem_60\",\"callFuncId\":\"41\"}");
        // In test mode, googlePay and repairGpOrder send the script nothing, while ggPayRequest
        // still answers 0.
        assertEquals(List.of(result("ggPayRequestResult", 0, "41")), evaluated);
    }
}

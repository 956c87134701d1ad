package org.cocos2dx.javascript.net;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.cocos2dx.javascript.platform.GGPayBilling;
import org.cocos2dx.javascript.platform.JsonUtils;
import org.cocos2dx.javascript.platform.LocalStorageUtils;
import org.cocos2dx.javascript.platform.LogUtils;

/**
 * Blocking requests to the game server; call them off the main thread.
 */
public class HttpRequest {

    private static final String TAG = "HttpRequest";

    /** The game server's root address, ending in "/": a setting, to point at the game's server. */
    public static String base = "";

    private static HttpRequest instance;

    public static HttpRequest getInstance() {
        if (instance == null) {
            instance = new HttpRequest();
        }
        return instance;
    }

    /** Sends a purchase to the server's Google Play check; returns the body, or "" on failure. */
    public String googlePayRequest(Map<String, String> data) {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            form.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        return post("google_pay", "application/x-www-form-urlencoded", form.toString());
    }

    /**
     * Logs in with the Google account's third_id and third_name. The callback gets the server's
     * answer with callFuncId added, or code "-1" when the request fails. A successful login stores
     * the uid under "now_uid".
     */
    public void googleLoginClearRequest(Activity activity, String json, String callFuncId, NormalCallBack callBack) {
        String response = post("google_login", "application/json", json);
        if (response.equals("")) {
            callBack.callback(JsonUtils.getCallBackJson("-1", "login request fail", callFuncId));
            return;
        }
        if (GGPayBilling.parserGGJson(response, activity)) {
            LocalStorageUtils.getInstance().saveKeyValue(activity, "now_uid", JsonUtils.getJsonString(response, "uid"));
        }
        callBack.callback(JsonUtils.JsonAddStr(response, "callFuncId", callFuncId));
    }

    private String post(String path, String contentType, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                return answer.toString("UTF-8");
            }
        } catch (IOException e) {
            LogUtils.Log(TAG, "request " + path + " failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

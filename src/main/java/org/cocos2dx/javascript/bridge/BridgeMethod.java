/*
 * Handles requests from the game's script side, which reach it through
 * NativeJsBridge.cocosCallJava with the Activity and a JSON string of arguments, and each
 * handler's string return goes straight back to the caller. Most handlers return "success" at once
 * and send the real outcome later through NativeJsBridge.javaCallCocos, using a result name such
 * as "showAlertResult" or "googleLoginResult" plus the caller's callFuncId so the script can match
 * replies to requests. Dialog and view work is posted with runOnUiThread, and the login server
 * request runs on a new thread. When LogUtils.log_flag is set, the payment and login paths skip
 * the real platform calls: ggPayRequest and googleLogin answer at once with a fixed result, while
 * googlePay and repairGpOrder do nothing.
 */
package org.cocos2dx.javascript.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.pritarex.afk.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.net.HttpRequest;
import org.cocos2dx.javascript.net.NormalCallBack;
import org.cocos2dx.javascript.platform.AppsflyerUtils;
import org.cocos2dx.javascript.platform.FirebaseUtils;
import org.cocos2dx.javascript.platform.GGPayBilling;
import org.cocos2dx.javascript.platform.GoogleLogin;
import org.cocos2dx.javascript.platform.GooglePay;
import org.cocos2dx.javascript.platform.JsonUtils;
import org.cocos2dx.javascript.platform.LogUtils;
import org.cocos2dx.javascript.platform.PackageInfo;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeMethod {
    /**
     * Log tag, used here only when a login request arrives without a callFuncId.
     */
    private static final String Tag = "BridgeMethod";

    /**
     * This getter and the two below ignore methodValue and return PackageInfo values unchanged.
     */
    public static String cocosCallGetAppId(Activity activity, String methodValue) {
        return PackageInfo.getAppId();
    }

    public static String cocosCallGetPackageName(Activity activity, String methodValue) {
        return PackageInfo.getBundleName(activity);
    }

    public static String cocosCallGetDomain(Activity activity, String methodValue) {
        return PackageInfo.getBase();
    }

    /**
     * Hides the splash layout once the script side reports it has started; the change is posted to
     * the UI thread, so "success" is returned before the view is actually hidden.
     */
    public static String cocosCallWebInit(Activity activity, String methodValue){
        activity.runOnUiThread(() -> {
            activity.findViewById(R.id.splashLayoutId).setVisibility(View.GONE);
        });
        return "success";
    }

    /**
     * Expects {"is_portrait": ...}; only the exact string "1" selects portrait and every other
     * value selects landscape. A missing key or bad JSON is caught and printed, the orientation
     * stays as it was, and "success" is still returned.
     */
    public static String cocosCallSetOrientation(Activity activity, String methodValue) {

        try {
            JSONObject value = new JSONObject(methodValue);
            String is_portrait = value.getString("is_portrait");
            if(is_portrait.equals("1")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "success";
    }

    /**
     * The dialog cannot be cancelled, so the single button is the only way to close it. The reply
     * is sent from the dismiss listener rather than the click listener, so "showAlertResult" with
     * code "0" and the callFuncId goes out when the dialog closes.
     */
    public static String cocosCallShowAlert(Activity activity, String methodValue){
        activity.runOnUiThread(() -> {
            String callFuncId = JsonUtils.getJsonString(methodValue, "callFuncId");
            String alertMessage = JsonUtils.getJsonString(methodValue, "alertMessage");
            String alertButton = JsonUtils.getJsonString(methodValue, "alertButton");

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);

            dialog.setOnDismissListener((new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    NativeJsBridge.javaCallCocos("showAlertResult", JsonUtils.getCallBackJson("0", "success", callFuncId));
                }
            }));

            dialog.setCancelable(false).setMessage(alertMessage).setPositiveButton(alertButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();

        });
        return "success";
    }

    /**
     * Takes the same {"url": ...} argument as openURL and gets the same handling.
     */
    public static String cocosCallOpenCenter(Activity activity, String methodValue){
        cocosCallOpenUrl(activity, methodValue);
        return "success";
    }

    /**
     * optString returns an empty string for a missing "url", so nothing opens. Only values
     * beginning with "http" (which covers "https") start an ACTION_VIEW intent, other schemes are
     * ignored without a reply, and the result is "success" either way.
     */
    public static String cocosCallOpenUrl(Activity activity, String methodValue) {
        try {
            JSONObject userInfoJson = new JSONObject(methodValue);
            String url = userInfoJson.optString("url");
            if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "success";
    }

    /**
     * Expects {"Event": name, "Values": JSON object}. The same converted map goes to AppsFlyer
     * unchanged and to Firebase as a Bundle, while an empty event name skips both.
     */
    public static String cocosCallAppsFlyerLibEvent(Activity activity, String methodValue) {
        try {
            JSONObject jsonObject = new JSONObject(methodValue);
            String eventName = jsonObject.optString("Event");
            if (!TextUtils.isEmpty(eventName)) {
                String Values = jsonObject.optString("Values");
                Map<String, Object> map = JsonUtils.JsonConvertToMapObj(Values);
                AppsflyerUtils.appsflyerEvent(activity, eventName, map);
                Bundle bundle = new Bundle();
                // A null or empty map still sends the Firebase event, with an empty Bundle.
                if (map != null && !map.isEmpty()) {
                    // Only the key "value" is stored as a double, so Firebase receives the amount
                    // as a number; every other entry, and a "value" that is not a number, goes in
                    // as a string. For example, "9.99" becomes 9.99.
                    Iterator iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> entry = (Map.Entry) iterator.next();
                        String key = entry.getKey();
                        String val = String.valueOf(entry.getValue());

                        if(key.equals("value")) {
                            try {
                                bundle.putDouble(key, Double.parseDouble(val));
                            } catch (NumberFormatException e) {
                                bundle.putString(key, val);
                            }
                        } else {
                            bundle.putString(key, val);
                        }

                    }
                }

                // "af_purchase" is sent to Firebase as "purchase"; any other name gets an "F"
                // prefix, so "level_up" becomes "Flevel_up".
                if(eventName.equals("af_purchase")) {
                    FirebaseUtils.uploadFirebaseEvent(activity, "purchase", bundle);
                } else {
                    FirebaseUtils.uploadFirebaseEvent(activity, "F"+eventName, bundle);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "success";
    }

    /**
     * Ends the whole process at once with status 0.
     */
    public static String cocosCallExitGame(Activity activity, String methodValue) {

        System.exit(0);

        return "success";
    }

    /**
     * This value and the two below are fixed and ignore their arguments.
     */
    public static String cocosCallGetPackId(Activity activity, String methodValue) {
        return "1100";
    }

    public static String cocosCallGetTestIdx(Activity activity, String methodValue) {
        return "0";
    }

    public static String cocosCallGetClientType(Activity activity, String methodValue) {
        return "100";
    }



    /**
     * A "device_id" key that is present but empty gets a random UUID with its hyphens removed and
     * letters lower-cased, which gives 32 hex characters. An absent key stays absent. The activity
     * must be an AppActivity, because the cast below throws otherwise.
     */
    public static String cocosCallPayRepair(Activity activity, String methodValue) {
        HashMap<String, String> jsonPostData = JsonUtils.JsonConvertToHashMapStr(methodValue);
        if(jsonPostData.containsKey("device_id")) {
            if(TextUtils.isEmpty(jsonPostData.get("device_id"))) {
                String uuid = UUID.randomUUID().toString();
                uuid = uuid.replace("-", "").toLowerCase();
                jsonPostData.put("device_id", uuid);
            }
        }

        if(LogUtils.log_flag) {

        } else {
            AppActivity payActivity = ((AppActivity)activity);
            GGPayBilling.getInstance(payActivity).getRepairOrderRequest(payActivity, jsonPostData);
        }

        return "success";
    }

    /**
     * product_id, callFuncId and order_id come from the string map, and HashMap.get yields null
     * for any missing key. They are passed with the whole map as an "inapp" purchase, and the
     * outcome is reported later outside this method.
     */
    public static String cocosCallGooglePay(Activity activity, String methodValue) {

        HashMap<String, String> jsonPostData = JsonUtils.JsonConvertToHashMapStr(methodValue);

        if(LogUtils.log_flag) {

        } else {
            AppActivity payActivity = ((AppActivity)activity);
            GGPayBilling.getInstance(payActivity).getPayRequest(payActivity, jsonPostData.get("product_id"), jsonPostData.get("callFuncId"), "inapp", jsonPostData.get("order_id"), jsonPostData);
        }

        return "success";
    }

    /**
     * Every occurrence of the second ';'-separated part of the decoded constant in product_id is
     * replaced with this app's bundle name. A missing product_id or callFuncId throws, and the
     * catch sends no reply. In test mode the reply is CODE_SUCCESS at once; otherwise the code
     * from GooglePay.beginpay is forwarded, both under "ggPayRequestResult".
     */
    public static String cocosCallGgPayRequest(Activity activity, String methodValue) {

        try {
            JSONObject value = new JSONObject(methodValue);
            String product_id = value.getString("product_id");
            product_id = product_id.replace(new String(Base64.decode("YzZwMDlrNGlpa3Rhdjl3aWc0OGFmemQ3NG87Y29tLmh4aHoucHVyY2hhc2U=", Base64.DEFAULT)).split(";")[1], PackageInfo.getBundleName(activity));

            String callFuncId = value.getString("callFuncId");
            if(LogUtils.log_flag) {
                JSONObject callBackObj = new JSONObject();
                try {
                    callBackObj.put("code", PackageInfo.CODE_SUCCESS);
                    callBackObj.put("callFuncId", callFuncId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NativeJsBridge.javaCallCocos("ggPayRequestResult", String.valueOf(callBackObj));
            } else {
                GooglePay.getInstance().beginpay(activity, product_id, "inapp", code -> {
                    JSONObject callBackObj = new JSONObject();
                    try {
                        callBackObj.put("code", code);
                        callBackObj.put("callFuncId", callFuncId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    NativeJsBridge.javaCallCocos("ggPayRequestResult", callBackObj.toString());
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "success";
    }

    /**
     * Without a callFuncId no reply could be matched, so the method returns without sending any.
     * All outcomes go through googleLoginCallBack as "googleLoginResult".
     */
    public static String cocosCallGgLogin(Activity activity, String methodValue) {

        String callFuncId = JsonUtils.getJsonString(methodValue, "callFuncId");
        if (TextUtils.isEmpty(callFuncId)) {
            Log.e(Tag, "google login callFuncId is empty");
            return "success";
        }

        NormalCallBack googleLoginCallBack = new NormalCallBack() {
            @Override
            public void callback(String msg) {
                NativeJsBridge.javaCallCocos("googleLoginResult", msg);
            }
        };

        if(LogUtils.log_flag) {
            googleLoginCallBack.callback(JsonUtils.getCallBackJson("-1", "this is testing", callFuncId));
        } else {
            GoogleLogin.getInstance().login(new GoogleLogin.GgLoginLoginCallback() {
                @Override
                public void OnLoginResult(GoogleLogin.GgLoginUserInfo googleUser, int code) {
                    // Success needs CODE_SUCCESS, a non-null user and a non-empty userId. The id
                    // and name are then sent to the server on a new thread, off the thread that
                    // runs this callback, and the server's reply reaches the script through the
                    // same callback. Any other result replies "-1" with "google login fail".
                    if (code == PackageInfo.CODE_SUCCESS && googleUser != null && googleUser.userId != null && googleUser.userId.length() > 0) {
                        String thirdId = googleUser.userId;
                        String thirdName = googleUser.name;
                        JSONObject sendJson = new JSONObject();
                        try {
                            sendJson.put("third_id", thirdId);
                            sendJson.put("third_name", thirdName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new Thread(() -> {
                            HttpRequest.getInstance().googleLoginClearRequest(activity,sendJson.toString(), callFuncId, googleLoginCallBack);
                        }).start();
                    }else {
                        googleLoginCallBack.callback(JsonUtils.getCallBackJson("-1", "google login fail", callFuncId));
                    }
                }
            });
        }
        return "success";
    }

    /**
     * Forwards a back-key press to the script as "onKeyDownBack" with an empty value.
     */
    public static void javaCallOnKeyDown(){
        NativeJsBridge.javaCallCocos("onKeyDownBack", "");
    }
    /**
     * Sends {"code", "callFuncId"} as "googlePayResult", the same shape as the ggPayRequestResult
     * reply. A JSONException here means nothing is sent.
     */
    public static void javaCallGooglePayBack(int code, String callFuncId) {
        try {
            JSONObject callBackObj = new JSONObject();
            callBackObj.put("code", code);
            callBackObj.put("callFuncId", callFuncId);
            NativeJsBridge.javaCallCocos("googlePayResult", callBackObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

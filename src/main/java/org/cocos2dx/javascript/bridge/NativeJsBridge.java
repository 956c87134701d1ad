/*
 * Routes calls between the Cocos JavaScript layer and Java. cocosCallJava maps a method name to a
 * BridgeMethod handler and returns its string to the script. javaCallCocos sends a name and value
 * back by evaluating a call to $nativeJsdk.javaCallCocos on the GL thread. Both use the static
 * Activity stored by init, so init has to run before either is used.
 */
package org.cocos2dx.javascript.bridge;

import android.app.Activity;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.platform.LogUtils;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class NativeJsBridge {

    private static final String TAG = "NativeJsBridge";
    /**
     * Shared by every call and set only by init. It must be an AppActivity, because javaCallCocos
     * casts it.
     */
    private static Activity mActivity;

    public static void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * Every call is logged with its arguments. An unknown name logs "Wrong Method Name" and
     * returns the empty string, which is different from the "success" most handlers return, so the
     * script can tell the cases apart.
     */
    public static String cocosCallJava(String methodName, String methodValue) {

        LogUtils.Log(TAG,  "cocosCallJava methodName = " + methodName + " methodValue = " + methodValue);
        String result = "";
        switch (methodName) {
            case "getTestIdx":
                result = BridgeMethod.cocosCallGetTestIdx(mActivity, methodValue);
                break;
            case "getPackageName":
                result = BridgeMethod.cocosCallGetPackageName(mActivity, methodValue);
                break;
            case "getAppId":
                result = BridgeMethod.cocosCallGetAppId(mActivity, methodValue);
                break;
            case "getDomain":
                result = BridgeMethod.cocosCallGetDomain(mActivity, methodValue);
                break;
            case "getPackId":
                result = BridgeMethod.cocosCallGetPackId(mActivity, methodValue);
                break;
            case "getClientType":
                result = BridgeMethod.cocosCallGetClientType(mActivity, methodValue);
                break;
            case "webInit":
                result = BridgeMethod.cocosCallWebInit(mActivity, methodValue);
                break;
            case "setOrientation":
                result = BridgeMethod.cocosCallSetOrientation(mActivity, methodValue);
                break;
            case "doOpenCenter":
                result = BridgeMethod.cocosCallOpenCenter(mActivity, methodValue);
                break;
            case "showAlert":
                result = BridgeMethod.cocosCallShowAlert(mActivity, methodValue);
                break;
            case "openURL":
                result = BridgeMethod.cocosCallOpenUrl(mActivity, methodValue);
                break;
            case "appsFlyerLibEvent":
                result = BridgeMethod.cocosCallAppsFlyerLibEvent(mActivity, methodValue);
                break;
            case "exitGame":
                result = BridgeMethod.cocosCallExitGame(mActivity, methodValue);
                break;
            case "googlePay":
                result = BridgeMethod.cocosCallGooglePay(mActivity, methodValue);
                break;
            case "repairGpOrder":
                result = BridgeMethod.cocosCallPayRepair(mActivity, methodValue);
                break;
            case "ggPayRequest":
                result = BridgeMethod.cocosCallGgPayRequest(mActivity, methodValue);
                break;
            case "googleLogin":
                result = BridgeMethod.cocosCallGgLogin(mActivity, methodValue);
                break;
            default:
                LogUtils.Log(TAG,  "Wrong Method Name");
                break;
        }

        return result;
    }

    public static void javaCallCocos(String methodName, String methodValue) {

        ((AppActivity)mActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Escape the value so it stays inside the single-quoted JS string literal
                String safeValue = methodValue == null ? null : methodValue.replace("\\", "\\\\")
                        .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                // Backslashes are doubled before quotes and line breaks get their own escapes, so
                // those added escapes are not doubled again. For example, name "googlePayResult"
                // with value {"code":0} becomes $nativeJsdk.javaCallCocos('googlePayResult',
                // '{"code":0}'), and a null value is sent as the text 'null'.
                String jsMethod = "$nativeJsdk.javaCallCocos('" + methodName + "', '" + safeValue + "')";
                LogUtils.Log(TAG,  "javaCallCocos jsMethod = " + jsMethod);
                Cocos2dxJavascriptJavaBridge.evalString(jsMethod);
            }
        });

    }
}

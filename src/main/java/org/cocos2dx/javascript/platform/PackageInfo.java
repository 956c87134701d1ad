/*
 * Gathers static values for the app: an id, a base string from HttpRequest, package and version
 * lookups, result codes and preference key names.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.cocos2dx.javascript.net.HttpRequest;

public class PackageInfo {

    /**
     * Returns the current value of HttpRequest.base on each call.
     */
    public static String getBase() {
        return HttpRequest.base;
    }


    public static String getAppId() {
        return appId;
    }

    private final static String appId = "20010047";




    public static String getBundleName(Activity activity) {
        return activity.getPackageName();
    }

    /**
     * Returns "" when the package is not found; a null versionName becomes the text "null".
     */
    public static String getVersionName(Activity activity) {
        String versionName = "";
        PackageManager pm = activity.getPackageManager();
        try {
            android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            versionName = String.valueOf(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Reads the int versionCode field and returns it as text, or "" when the package is not found.
     */
    public static String getVersionCode(Activity activity) {
        String versionCode = "";
        PackageManager pm = activity.getPackageManager();
        try {
            android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Result codes that GooglePay passes to GooglePayCallBack.payResult.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CANCEL = 1;
    public static final int CODE_FAIL = 2;


    /**
     * Key names; each value equals its field name.
     */
    public final static String uuid = "uuid";

    public static final int RC_GET_TOKEN = 9001;

    private final static String channelId = "104";



    public final static String open_time = "open_time";

    public final static String google_or_ios_id = "google_or_ios_id";


    public final static String get_install_ref_done = "get_install_ref_done";

    public final static String get_adid_done = "get_adid_done";
}

/*
 * Logs a named event with its values to the AppsFlyer SDK, on behalf of the given activity.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AppsflyerUtils {

    public static void appsflyerEvent(Activity activity, String eventName, Map<String, Object> values) {
        AppsFlyerLib.getInstance().logEvent(activity, eventName, values);
    }
}

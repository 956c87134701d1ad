/*
 * Stand-in for the AppsFlyer SDK, an attribution service that is not rebuilt here. It prints each
 * event with its values, one line, and keeps the latest values of each event name in logged.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {

    public static final Map<String, Map<String, Object>> logged = Collections.synchronizedMap(new HashMap<>());
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        System.out.println("appsflyer: " + eventName + " " + eventValues);
        logged.put(eventName, eventValues);
    }
}

/*
 * Stand-in for Firebase Analytics, an analytics service that is not rebuilt here. It prints each
 * event with its parameters, one line, and keeps the latest parameters of each event name in
 * logged.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAnalytics {

    public static final Map<String, Bundle> logged = new ConcurrentHashMap<>();
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        System.out.println("firebase: " + name + " " + params);
        logged.put(name, params);
    }
}

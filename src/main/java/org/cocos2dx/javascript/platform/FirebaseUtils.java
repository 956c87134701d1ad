/*
 * Logs a named event with its Bundle of parameters to Firebase Analytics for the activity's app.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseUtils {

    public static void uploadFirebaseEvent(Activity activity, String name, Bundle bundle) {
        FirebaseAnalytics.getInstance(activity).logEvent(name, bundle);
    }
}

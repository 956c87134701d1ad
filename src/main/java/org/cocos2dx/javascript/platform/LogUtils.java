/*
 * Sends Log.i output only while the static log_flag is true.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;
import android.util.Log;

import com.pritarex.afk.R;

public class LogUtils {

    public static boolean log_flag = true;

    /**
     * Only the resource text "true", in any letter case, keeps logging on; any other value turns
     * it off.
     */
    public static void setTest(Activity activity) {
        String httpKey = activity.getResources().getString(R.string.HttpKey);
        log_flag = Boolean.parseBoolean(httpKey);
    }

    public static void Log(String TAG, String log) {
        if (log_flag)
            Log.i(TAG, log);
    }

}

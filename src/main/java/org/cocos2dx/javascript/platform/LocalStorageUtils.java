/*
 * Keeps string settings in the private SharedPreferences file "journey_perf" for an activity, and
 * turns a string into an MD5 hex digest.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;
import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LocalStorageUtils {

    public static LocalStorageUtils instance;

    public static LocalStorageUtils getInstance() {
        if (instance == null) {
            instance = new LocalStorageUtils();
        }
        return instance;
    }

    private static final String PREFERENCE_FILE_NAME = "journey_perf";

    /**
     * A null activity is skipped without error; apply writes to disk asynchronously.
     */
    public void saveKeyValue(Activity mActivity, String key, String value) {
        if (mActivity == null) {
            return;
        }

        mActivity.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Returns "" for a null activity and for a key that was never stored.
     */
    public String getKey(Activity mActivity, String key) {
        if (mActivity == null) {
            return "";
        }
        return mActivity.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public void removeKey(Activity mActivity, String key) {
        if (mActivity == null) {
            return;

        }
        mActivity.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }


    /**
     * Bytes come from the platform default charset; a null str throws, and a missing MD5 algorithm
     * gives "".
     */
    public String md5(String str, boolean isUpperCase) {
        String des = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = str.getBytes();
            md.update(bytes);
            StringBuilder stringBuffer = new StringBuilder();
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; i++) {
                int b = digest[i];
                // Java bytes are signed, so -1 becomes 255 and prints as "ff".
                if (b < 0) {
                    b += 256;
                }
                // Pads values below 16 to two digits: 10 prints as "0a", so the digest is always
                // 32 hex characters.
                if (b < 16) {
                    stringBuffer = stringBuffer.append("0");
                }
                stringBuffer = stringBuffer.append(Integer.toHexString(b));
            }
            des = isUpperCase ? stringBuffer.toString().toUpperCase() : stringBuffer
                    .toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return des;
    }
}

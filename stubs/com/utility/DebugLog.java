/*
 * Stand-in for the outside helper library com.utility (no registry serves it): log helpers that
 * write to android.util.Log while DEBUG is on, and always for errors.
 */
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";
    public static boolean DEBUG = true;

    public static void logd(Object message) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void loge(Object message) {
        if (message instanceof Throwable) {
            Log.e(TAG, "", (Throwable) message);
        } else {
            Log.e(TAG, String.valueOf(message));
        }
    }
}

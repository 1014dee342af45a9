/*
 * Stand-in for the outside helper library com.utility (no registry serves it): typed values kept
 * in the app's SharedPreferences, the default file or a private one as the mode says.
 */
package com.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreference {
    public enum PreferenceMode {
        MODE_DEFAULT, MODE_PRIVATE
    }

    private static PreferenceMode mode = PreferenceMode.MODE_DEFAULT;

    public static void setPreferenceMode(Context context, PreferenceMode preferenceMode) {
        mode = preferenceMode;
    }

    private static SharedPreferences prefs(Context context) {
        if (mode == PreferenceMode.MODE_DEFAULT) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
        return context.getSharedPreferences("com.utility.SharedPreference", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    public static void setFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }
}

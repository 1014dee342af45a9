/*
 * Wraps SharedPreferences reads and writes for several separate stores: a file named after the
 * package for the plain boolean and int helpers, the default preferences for strings, JSON
 * objects, the location API key and the radar type, a file named after each key for the SPR
 * booleans, and the external SharedPreference utility for the ad show time. A value written to one
 * store is not seen by another store's getters, so each key must be read back with the getter that
 * matches its setter.
 */
package mody.weather.rain.cloud.radar.live.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;

import mody.weather.rain.cloud.radar.live.util.config.RadarConfig;

public class PreferenceHelper {

    private static final String RADAR_TYPE = "RADAR_TYPE";
    private final static String PREFERENCE_NAME = "preference";
    /**
     * Cached by getInt and setInt whenever they get a context; a later call with a null context
     * reuses whichever file was cached last.
     */
    private static SharedPreferences sharedPreferences;
    private static Context context;
    private static final String OPA_SHOW_TIME = "OPA_SHOW_TIME";

    private PreferenceHelper() {

    }

    private static String TAG = "PreferenceHelper";

    /**
     * A null context makes this a silent no-op.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        if (context == null)
            return;

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // With a null context this returns false, not defaultValue.
        if (context == null)
            return false;

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * The key becomes its text through String.valueOf, so any object works as a key. With a null
     * context and nothing cached yet the lookup throws, the catch logs it and the given value
     * comes back; a stored value of another type also ends in the catch.
     */
    public static Integer getInt(Context context, Object key, Integer value) {
        if (context != null)
            sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        try {
            return sharedPreferences.getInt(String.valueOf(key), value);
        } catch (Exception e) {
            DebugLog.loge(e);
            return value;
        }

    }

    /**
     * Keys follow the same String.valueOf rule as getInt; any failure, including a null context
     * before anything was cached, is only logged and nothing is written.
     */
    public static void setInt(Context context, Object key, Integer value) {
        try {
            if (context != null)
                sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(String.valueOf(key), value);
            editor.apply();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static SharedPreferences getPreference() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

    }

    public static boolean isLockScreenEnable(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN", context);

    }

    /**
     * The key names both the preferences file and the entry inside it, so each SPR boolean lives
     * in its own file and only getBooleanSPR reads it back.
     */
    public static void saveBooleanSPR(String key, boolean value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns false for a key that was never saved.
     */
    public static boolean getBooleanSPR(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharePref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Gson writes the object's fields as JSON; getObjectSPR needs the matching Type to rebuild it.
     */
    public static void saveObjectSPR(Object object, String key, Context context) {
        if (object == null || key == null || context == null) {
            return;
        }
        try {
            SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharePref.edit();
            Gson gson = new Gson();
            String json = gson.toJson(object);
            if (json == null) {
                return;
            }
            editor.putString(key, json);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key reads as an empty string, which Gson turns into null, so a missing key and
     * malformed JSON both give null.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        try {
            SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            String json = sharePref.getString(key, "");
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A missing key returns the literal text "fail", so callers compare against that rather than
     * null.
     */
    public static String getStringKey(String key, Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharePref.getString(key, "fail");
    }

    public static void saveIntSPR(String key, int value, Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharePref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns 0 for a key never saved.
     */
    public static int getIntSPR(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, 0);
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharePref.edit();
        editor.putString("API_KEY", apiKey);
        editor.apply();
    }

    /**
     * An empty string means no key is stored yet; LocationFinder uses that to decide whether to
     * fetch one first.
     */
    public static String getApiKeyFindLocation(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("API_KEY", "");
    }

    /**
     * Falls back to RadarConfig.DOPPLER until setRadarType has stored a choice.
     */
    public static String getRadarType(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(RADAR_TYPE, RadarConfig.DOPPLER);
    }

    public static void setRadarType(Context context, String type) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharePref.edit();
        editor.putString(RADAR_TYPE, type);
        editor.apply();
    }

    /**
     * canShowAdsOPA subtracts this value from System.currentTimeMillis, so it must be on the same
     * millisecond scale.
     */
    public static void saveTimeShowAdsOPA(Context context,long time){
        SharedPreference.setLong(context,OPA_SHOW_TIME,time);
    }
    /**
     * With no stored time the default 0 makes the gap huge, so the first check returns true.
     * Example: stored at 100000 ms, now 250000 ms, the gap of 150000 is not above 180000, so
     * false.
     */
    public static boolean canShowAdsOPA(Context context){
        long oldTimeShow = SharedPreference.getLong(context,OPA_SHOW_TIME,0);
        long currenTime = System.currentTimeMillis();
        // Ads may be shown again once 3 minutes have passed
        return currenTime-oldTimeShow>3*60*1000;
    }
}

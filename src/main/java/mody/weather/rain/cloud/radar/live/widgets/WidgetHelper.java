/*
 * Keeps widget state in two places: static in-memory maps that live only as long as the process,
 * and SharedPreference entries that persist. The maps track which widget is refreshing which
 * address id, and when each request key was last marked. This lets callers throttle a repeated
 * request to once per two minutes. The persisted part is one JSON string holding every widget's
 * chosen address id and position, which WidgetAddressNavigator writes and reads back. It also
 * stores a large-resolution flag and registers or unregisters the clock and power-save receivers.
 */
package mody.weather.rain.cloud.radar.live.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mody.weather.rain.cloud.radar.live.receiver.ClockReceiver;
import mody.weather.rain.cloud.radar.live.receiver.PowerSaveModeReceiver;

import org.json.JSONObject;

public class WidgetHelper {
    /**
     * Maps a widget id to the address id it is refreshing. Entries leave this map by address id,
     * through removeRefreshingAddress.
     */
    static private Map<Integer, String> refreshingAddressIds = new HashMap<>();
    /**
     * Maps a request key to the wall-clock millis of its last markRequested call.
     */
    private static Map<String, Long> lastRequestTimes = new HashMap<>();
    public static List<String> hourlyNextWidgetIds = new ArrayList<>();
    public static List<String> dailyNextWidgetIds = new ArrayList<>();
    // Registered instances, kept so that they can be unregistered later
    private static ClockReceiver clockReceiver;
    private static PowerSaveModeReceiver powerSaveModeReceiver;

    /**
     * A widget mapped to an empty address id counts as not refreshing.
     */
    static public boolean isRefreshing(int id) {
        return refreshingAddressIds.containsKey(id) && !refreshingAddressIds.get(id).isEmpty();
    }


    static public void removeRefreshingAddress(String addressId) {
        // Only the first widget mapped to the address is removed, even if several widgets share
        // it. Returning right after the removal also stops the loop from carrying on over a key
        // set that has just changed.
        for (int id: refreshingAddressIds.keySet()) {
            if (refreshingAddressIds.get(id).equals(addressId)) {
                refreshingAddressIds.remove(id);
                return;
            }
        }
    }


    static public void setRefreshingWidget(int id, String addressId) {
        refreshingAddressIds.put(id, addressId);
    }


    // A request for the same key is allowed again after two minutes
    public static boolean isRequestAllowed(String key) {
        if (!lastRequestTimes.containsKey(key)) {
            return true;
        }
        long lastRequestTime = lastRequestTimes.get(key);
        long now = System.currentTimeMillis();
        // Math.abs also keeps a clock that was set backwards inside the blocked window. With a
        // last request at 1,000,000 ms and now at 1,090,000 ms, the gap is 90,000, under 120,000,
        // so the result is false; at 1,120,000 ms the request is allowed.
        return !(Math.abs(now - lastRequestTime) < 2 * 60 * 1000);
    }


    public static void markRequested(String key) {
        lastRequestTimes.put(key, System.currentTimeMillis());
    }


    public static void clearRequested(String key) {
        if (lastRequestTimes.containsKey(key)) {
            lastRequestTimes.remove(key);
        }
    }


    /**
     * All widgets share one preference string holding a JSON object keyed by widget id, such as
     * {"12":{"address_id":"a","address_position":1}}. The whole string is parsed, this widget's
     * entry is replaced and the other entries are kept. Any failure, such as unparsable stored
     * text, is swallowed and nothing is written.
     */
    public static void saveWidgetAddress(Context context, int appWidgetId, String addressId, int addressPosition) {
        String key = "mody.weather.rain.cloud.radar.live.WIDGET_APP_IDS";
        try {
            String widgetApps = SharedPreference.getString(context, key, "");
            if (widgetApps.isEmpty()) widgetApps = "{}";
            JSONObject items = new JSONObject(widgetApps);
            JSONObject item = new JSONObject();
            item.put("address_id", addressId);
            item.put("address_position", addressPosition);
            items.put(String.valueOf(appWidgetId), item);
            SharedPreference.setString(context, key, items.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns an empty string, and logs the exception, when the widget has no entry or the stored
     * text cannot be parsed.
     */
    public static String getWidgetAddressId(Context context, int appWidgetId) {
        String key = "mody.weather.rain.cloud.radar.live.WIDGET_APP_IDS";
        try {
            String widgetApps = SharedPreference.getString(context, key, "");
            if (widgetApps.isEmpty()) widgetApps = "{}";
            JSONObject items = new JSONObject(widgetApps);
            JSONObject item = items.getJSONObject(String.valueOf(appWidgetId));
            return item.getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Returns -1 when the widget has no entry or parsing fails. The navigator's next step turns -1
     * into position 0, and its previous step turns it into the last position.
     */
    public static int getWidgetAddressPosition(Context context, int appWidgetId) {
        String key = "mody.weather.rain.cloud.radar.live.WIDGET_APP_IDS";
        try {
            String widgetApps = SharedPreference.getString(context, key, "");
            if (widgetApps.isEmpty()) widgetApps = "{}";
            JSONObject items = new JSONObject(widgetApps);
            JSONObject item = items.getJSONObject(String.valueOf(appWidgetId));
            return item.getInt("address_position");
        } catch (Exception e) {
            return -1;
        }
    }


    public static void setLargeResolution(Context context, boolean isLarge) {
        SharedPreference.setBoolean(context, "mody.weather.rain.cloud.radar.liveLARGE_RESOLUTION", isLarge);
    }


    public static boolean isLargeResolution(Context context) {
        return SharedPreference.getBoolean(context, "mody.weather.rain.cloud.radar.liveLARGE_RESOLUTION", false);
    }

    /**
     * Listens for minute ticks and for changes to the time, time zone, date and locale.
     * Registration errors are printed, not thrown.
     */
    public static void registerClockReceiver(Context context){
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            clockReceiver = new ClockReceiver();
            context.registerReceiver(clockReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterClockReceiver(Context context) {
        try {
            if (clockReceiver != null) {
                context.unregisterReceiver(clockReceiver);
                // Clearing the field makes a repeated call skip the unregister entirely.
                clockReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerPowerSaveReceiver(Context context) {
        try {
            IntentFilter powerSaveModeFilter = new IntentFilter();
            // This action fires when the system's battery saver mode is turned on or off.
            powerSaveModeFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            powerSaveModeReceiver = new PowerSaveModeReceiver();
            context.registerReceiver(powerSaveModeReceiver, powerSaveModeFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterPowerSaveReceiver(Context context) {
        try {
            if (powerSaveModeReceiver != null) {
                context.unregisterReceiver(powerSaveModeReceiver);
                // Clearing the field makes a repeated call skip the unregister entirely.
                powerSaveModeReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

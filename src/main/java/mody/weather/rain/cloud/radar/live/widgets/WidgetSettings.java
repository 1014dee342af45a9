/*
 * Reads and writes widget display preferences in SharedPreference, each under its own key with a
 * default for when nothing is stored. The location-name and date-time setters first compare the
 * new value with the current one. They ask WeatherUtils to refresh the widgets only when the value
 * actually changes. The defaults for those two settings follow auto-start: they are on when
 * auto-start is off.
 */
package mody.weather.rain.cloud.radar.live.widgets;

import android.content.Context;

import com.utility.SharedPreference;

import mody.weather.rain.cloud.radar.live.util.AutoStartUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public class WidgetSettings {

    public static void setWidgetOpacity(Context context, float opacity) {
        SharedPreference.setFloat(context, "TRANSPARENT_WIDGET_OPACITY", opacity);
    }


    public static float getWidgetOpacity(Context context) {
        // When no opacity has been stored, the widget opacity is 0.05.
        return SharedPreference.getFloat(context, "TRANSPARENT_WIDGET_OPACITY", 0.05f);
    }

    public static void setShowSettingOnWidget(Context context, boolean showSettingOnWidget) {
        SharedPreference.setBoolean(context, "SHOW_SETTING_ON_WIDGET", showSettingOnWidget);
    }


    public static boolean isShowSettingOnWidget(Context context) {
        return SharedPreference.getBoolean(context, "SHOW_SETTING_ON_WIDGET", true);
    }


    public static void setOpenCalendarOnDateClick(Context context, boolean value) {
        SharedPreference.setBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", value);
    }


    public static boolean isOpenCalendarOnDateClick(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", false);
    }

    public static void setOpenAlarmOnTimeClick(Context context, boolean value) {
        SharedPreference.setBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", value);
    }


    public static boolean isOpenAlarmOnTimeClick(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", false);
    }


    public static void setShowCurrentLocationName(Context context, boolean value) {
        // The current value is read before the write. If nothing was stored yet, that value is the
        // auto-start default, so setting the same value triggers no refresh.
        boolean curValue = isShowCurrentLocationName(context);
        SharedPreference.setBoolean(context, "SHOW_CURRENT_LOCATION_NAME", value);
        if (value != curValue)
            WeatherUtils.refreshWidgets(context);
    }


    public static boolean isShowCurrentLocationName(Context context) {
        // The default is computed on each read while nothing is stored, so it changes if
        // auto-start is switched on or off. For example, with auto-start enabled the default is
        // false.
        return SharedPreference.getBoolean(context, "SHOW_CURRENT_LOCATION_NAME", !AutoStartUtils.isAutoStartEnabled(context));
    }


    public static void setShowDateTime(Context context, boolean value) {
        boolean curValue = isShowDateTime(context);
        SharedPreference.setBoolean(context, "SHOW_DATE_TIME", value);
        if (value != curValue)
            WeatherUtils.refreshWidgets(context);
    }


    public static boolean isShowDateTime(Context context) {
        // As with the location name, this default is recomputed on each read until a value is
        // stored.
        return SharedPreference.getBoolean(context, "SHOW_DATE_TIME", !AutoStartUtils.isAutoStartEnabled(context));
    }
}

/*
 * Base app-widget receiver for the weather widgets: subclasses supply the layout, the row count
 * and the per-widget drawing, and this class handles lifecycle broadcasts, stored widget heights,
 * click wiring and refresh requests. onUpdate loads the format preferences and the address count
 * into instance fields, then calls updateWidget once per widget id. Click PendingIntents built
 * here broadcast back to the concrete provider with an action extra, and onReceive sends that
 * action on to address paging, refresh, list paging, or the calendar, alarm and settings screens.
 * Heights saved by onAppWidgetOptionsChanged under per-row-count keys are read back later by the
 * isHeightEnough checks, which decide which parts a layout shows.
 */
package mody.weather.rain.cloud.radar.live.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

import mody.weather.rain.cloud.radar.live.MainActivity;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.activities.SettingActivity;
import mody.weather.rain.cloud.radar.live.custom.BlurDrawable;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.models.Event;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.WindSpeed;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.service.WidgetService;
import mody.weather.rain.cloud.radar.live.util.AutoStartUtils;
import mody.weather.rain.cloud.radar.live.util.ContextUtils;
import mody.weather.rain.cloud.radar.live.util.DateTimeUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherIconMapper;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.widgets.WidgetAddressNavigator;
import mody.weather.rain.cloud.radar.live.widgets.WidgetHelper;
import mody.weather.rain.cloud.radar.live.widgets.WidgetSettings;
import mody.weather.rain.cloud.radar.live.widgets.hourly.WidgetDailyService;
import mody.weather.rain.cloud.radar.live.widgets.hourly.WidgetHourlyService;

/**
 * Abstract provider that each widget size extends. Shared state lives in the protected fields,
 * which onUpdate refreshes before any subclass drawing runs.
 */
public abstract class WeatherWidgetProvider extends AppWidgetProvider {
    /**
     * Either "C" or "F". updateFormatPreferences sets it from WeatherUtils.isFahrenheit; "C" is
     * only the value before the first update.
     */
    protected String temperatureUnit = "C";

    /**
     * Either "12h" or "24h". It picks the clock pattern in the empty views, so it reflects the
     * last updateFormatPreferences call and keeps "12h" until then.
     */
    protected String hourFormat = "12h";

    /**
     * Number of saved addresses, recounted at the start of each onUpdate before any updateWidget
     * call.
     */
    protected int addressCount = 0;

    /**
     * Created on first use in onReceive and reused for the next and previous actions while this
     * receiver instance lives.
     */
    protected WidgetAddressNavigator navigator;

    /**
     * Class passed to the navigator when paging addresses, so the matching provider's widgets get
     * redrawn.
     */
    public abstract Class getReceiverClass();

    /**
     * Layout that updateRefreshButtonState inflates for its partial update. It must contain the
     * two refresh views that method toggles.
     */
    public abstract int getLayoutId(Context context);

    /**
     * Called by onUpdate once per id, inside a try block, after the format fields and addressCount
     * are set.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                      int appWidgetId);

    /**
     * Picks which stored height key and which thresholds the height methods use. Only 1 to 4 are
     * handled; any other value stores nothing and makes every isHeightEnough check return false.
     */
    public abstract int getRowCount();

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Each time the auto-start check is still needed, a bus event is posted for listeners to
        // act on.
        if (AutoStartUtils.needCheckAutoStart(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (AutoStartUtils.needCheckAutoStart(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Context wrapping happens before the preference writes, so the same wrapped context is
        // used here and passed to refreshWidgets.
        context = ContextUtils.wrapContext(context);

        // The options bundle is expected to hold the max height. The cast unboxes the stored
        // Integer, and the value is in dp as the system reports it.
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Each row count stores its height under its own key and sets the large-resolution flag
        // from its own threshold. Example: a two-row widget reporting 230 stores 230 under the
        // TWO_ROW key and sets large resolution, because 230 >= 224.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100) {
                WidgetHelper.setLargeResolution(context, true);
            } else {
                WidgetHelper.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetHelper.setLargeResolution(context, true);
            } else {
                WidgetHelper.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetHelper.setLargeResolution(context, true);
            } else {
                WidgetHelper.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetHelper.setLargeResolution(context, true);
            } else {
                WidgetHelper.setLargeResolution(context, false);
            }
        }

        // Redraws the widgets so they can pick up the new size flags at once.
        WeatherUtils.refreshWidgets(context);

        DebugLog.logd("\n---------------"
                + "\nRow: " + getRowCount()
                + "\nmaxHeight: " + maxHeight
                + "\n---------------");
    }

    /**
     * Reads the height stored for this row count. If none has been stored, the default of 1 fails
     * every threshold. For one and two rows, a model name starting with SM-G950F also counts as
     * enough. Example: a two-row widget with 230 stored returns true, because 230 >= 198.
     */
    protected boolean isHeightEnoughForHeader(Context context) {
        boolean isEnough = false;

        String deviceModel = Build.MODEL;
        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context,
                    "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (maxHeight >= 89
                    || deviceModel.startsWith("SM-G950F")) {
                isEnough = true;
            }
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context,
                    "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (maxHeight >= 198
                    || deviceModel.startsWith("SM-G950F")) {
                isEnough = true;
            }
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context,
                    "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (maxHeight >= 308) {
                isEnough = true;
            }
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context,
                    "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (maxHeight >= 417) {
                isEnough = true;
            }
        }

        return isEnough;
    }

    /**
     * Same lookup with the large-resolution thresholds from onAppWidgetOptionsChanged, so this
     * agrees with the flag stored there. Example: 230 stored for two rows returns true (>= 224),
     * but 220 returns false.
     */
    protected boolean isHeightEnoughForIcon(Context context) {
        boolean isEnough = false;

        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context,
                    "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (maxHeight >= 100) {
                isEnough = true;
            }
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context,
                    "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (maxHeight >= 224) {
                isEnough = true;
            }
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context,
                    "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (maxHeight >= 345) {
                isEnough = true;
            }
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context,
                    "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (maxHeight >= 468) {
                isEnough = true;
            }
        }

        return isEnough;
    }

    /**
     * Highest thresholds of the three checks. Example: a two-row widget at 230 passes the header
     * and icon checks but fails here, because 230 < 270, so a layout can show the header and icon
     * without the details.
     */
    protected boolean isHeightEnoughForDetails(Context context) {
        boolean isEnough = false;

        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context,
                    "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (maxHeight >= 125) {
                isEnough = true;
            }
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context,
                    "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (maxHeight >= 270) {
                isEnough = true;
            }
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context,
                    "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (maxHeight >= 415) {
                isEnough = true;
            }
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context,
                    "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (maxHeight >= 560) {
                isEnough = true;
            }
        }

        return isEnough;
    }

    protected String formatDayAndDate(Context context, String timeZone) {
        // A null zone falls back to the device's default zone ID before formatting.
        if (timeZone == null) {
            timeZone = TimeZone.getDefault().getID();
        }

        return DateTimeUtils.formatDayAndDate(context, timeZone);
    }

    /**
     * The unit comes from the WIND_SPEED_UNIT preference, with Kmh as the default, and is read
     * again for each comparison. The matching branch converts the value through WeatherUtils,
     * rounds it to a whole number and adds the unit label.
     */
    protected String formatWindSpeed(Context context, double windSpeed) {
        StringBuilder sb = new StringBuilder();

        if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            sb.append(String.valueOf(Math.round(WeatherUtils.toKmh(windSpeed))));
            sb.append(" ");
            sb.append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            sb.append(String.valueOf(Math.round(WeatherUtils.toMetersPerSecond(windSpeed))));
            sb.append(" ");
            sb.append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            sb.append(String.valueOf(Math.round(WeatherUtils.toKnots(windSpeed))));
            sb.append(" ");
            sb.append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            sb.append(String.valueOf(Math.round(WeatherUtils.toFeetPerSecond(windSpeed))));
            sb.append(" ");
            sb.append(context.getString(R.string.distance_fts));
        } else {
            sb.append(String.valueOf(Math.round(windSpeed)));
            sb.append(" ");
            sb.append(context.getString(R.string.distance_mi));
        }

        // Trim drops the separating space if the unit label is empty.
        return sb.toString().trim();
    }

    protected int getIconResource(String summary, String icon) {
        // The icon string maps to a drawable first. A summary containing "Humid" (case-sensitive)
        // then replaces it, so summary must be non-null.
        int resId = WeatherUtils.getWeatherIcon(icon);
        if (summary.contains("Humid")) {
            resId = R.drawable.ic_humidity_new;
        }
        return resId;
    }

    protected int getBackgroundResource(Context context, String icon) {
        // The dark-background preference overrides the weather-mapped background for every icon.
        int resId = WeatherIconMapper.getWeatherIconBackground(icon);

        if (SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            resId = R.drawable.dark_widget_bg;
        }

        return resId;
    }

    /**
     * Starts from the entity's offset string, read as hours and turned into milliseconds. Example:
     * "5.5" gives 5.5 * 3,600,000 = 19,800,000 ms. While the zone is in daylight time, the value
     * becomes raw offset plus DST savings instead. Outside daylight time the parsed value stays.
     */
    protected int getTimeZoneOffset(Address address, WeatherEntity weatherInfo) {
        int offsetMillis = 0;

        try {
            offsetMillis = (int) (Float.parseFloat(weatherInfo.getOffset()) * 60 * 60 * 1000);
            // The current-location address uses the device's default zone, and the other addresses
            // use the zone named in the weather data.
            if (address.isCurrentAddress) {
                int rawOffset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    int newOffsetMillis = rawOffset + TimeZone.getDefault().getDSTSavings();
                    if (offsetMillis != newOffsetMillis) {
                        offsetMillis = newOffsetMillis;
                    }
                }
            } else {
                // TimeZone.getTimeZone returns GMT for an unknown ID, and GMT has no daylight
                // time, so the parsed offset is kept in that case.
                TimeZone timeZone = TimeZone.getTimeZone(weatherInfo.getTimezone());
                int rawOffset = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    int newOffsetMillis = rawOffset + timeZone.getDSTSavings();
                    if (offsetMillis != newOffsetMillis) {
                        offsetMillis = newOffsetMillis;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an offset string that does not parse, gives an offset of 0
            // rather than an exception.
            DebugLog.loge(e);
            return 0;
        }

        return offsetMillis;
    }

    /* Force refresh if older than 30 minutes */
    protected void refreshIfStale(Context context, Address address, WeatherEntity weatherInfo) {
        // Any null argument makes this a no-op.
        if (context == null || address == null || weatherInfo == null) {
            return;
        }

        if (!WidgetHelper.isRequestAllowed(ApplicationModules.getAddressId(address))) {
            return;
        }

        // 30 * 60 * 1000 = 1,800,000 ms. Math.abs makes an update time in the future count as
        // stale too. Nothing is requested offline or when isRequestAllowed refuses this address.
        if (UtilsLib.isNetworkConnect(context)
                && ((Math.abs(System.currentTimeMillis() - weatherInfo.getUpdatedTime()) >= (30 * 60 * 1000)))) {
            // Sends the request to WidgetService with this address's id.
            requestWidgetRefresh(context, address);
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        // When widgets may not update, nothing runs, including super.onUpdate.
        if (!WeatherUtils.canUpdateWidgets(context)) {
            return;
        }

        // All later work, including subclass drawing, uses the wrapped context.
        final Context ctx = ContextUtils.wrapContext(context);
        // Set before the loop so that every updateWidget call sees the same count.
        this.addressCount = ApplicationModules.getAddressList(ctx).size();

        // Must run before updateWidget, since subclasses and the empty-view builders read
        // hourFormat and temperatureUnit.
        updateFormatPreferences(ctx);

        int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            DebugLog.logd("appWidgetId: " + appWidgetId);
            try {
                // Each widget has its own try block, so one failing widget does not stop the rest
                // from updating.
                updateWidget(ctx, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onUpdate(ctx, appWidgetManager, appWidgetIds);
    }

    protected void bindClickIntents(Context context, RemoteViews views, int appWidgetId,
                                    Address address) {
        // Each broadcast intent carries the widget id in its action, so next, previous and refresh
        // stay distinct per widget. onReceive handles these three actions.
        PendingIntent nextIntent = createBroadcastIntent(context, appWidgetId,
                "mody.weather.rain.cloud.radar.liveWIDGET_NEXT");
        PendingIntent prevIntent = createBroadcastIntent(context, appWidgetId,
                "mody.weather.rain.cloud.radar.liveWIDGET_PREVIOUS");
        PendingIntent refreshIntent = createBroadcastIntent(context, appWidgetId,
                "mody.weather.rain.cloud.radar.liveWIDGET_REFRESH");
        // Both use the fixed id 11 instead of appWidgetId. No branch in this class's onReceive
        // matches "fake", so a tap on the spinning refresh view does nothing here. A tap on the
        // warning icon shows the power-save toast.
        PendingIntent fakeIntent = createBroadcastIntent(context, 11,
                "fake");
        PendingIntent psmIntent = createBroadcastIntent(context, 11,
                "mody.weather.rain.cloud.radar.liveWIDGET_POWER_SAVE_MODE_WARNING");

        views.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, prevIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakeIntent);
        views.setOnClickPendingIntent(R.id.iv_widget_warning, psmIntent);

        // Adapter
        PendingIntent hourlyIntent = createBroadcastIntent(context, appWidgetId,
                "mody.weather.rain.cloud.radar.live.WIDGET_HOURLY_NEXT");
        PendingIntent dailyIntent = createBroadcastIntent(context, appWidgetId,
                "mody.weather.rain.cloud.radar.live.WIDGET_DAILY_NEXT");
        views.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyIntent);
        views.setPendingIntentTemplate(R.id.widget_daily_list, dailyIntent);

        bindDateTimeClicks(context, views, appWidgetId);

        Intent appIntent = new Intent(context, SettingActivity.class);
        // The widget id as action keeps each widget's SettingActivity intent distinct. Otherwise
        // FLAG_UPDATE_CURRENT would give all widgets one shared PendingIntent carrying the last
        // address written.
        appIntent.setAction(String.valueOf(appWidgetId));
        // address must be non-null here. Its formatted address is what the settings screen
        // receives.
        appIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        // These flags start the activity in a fresh task and clear anything already above or
        // inside it.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 134217728, appIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openSettingIntent = PendingIntent.getActivity(context, 134217728, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.iv_widget_setting, openSettingIntent);

        // The settings icon and the power-save warning show or hide on each bind, following the
        // current preferences.
        if (WidgetSettings.isShowSettingOnWidget(context)) {
            views.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }

        if (WeatherUtils.isPowerSaveMode(context)) {
            views.setViewVisibility(R.id.iv_widget_warning, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_widget_warning, View.GONE);
        }
    }

    /**
     * The date and time: what a tap on them opens, and whether they show at all.
     */
    private void bindDateTimeClicks(Context context, RemoteViews views, int appWidgetId) {
        // Taps on the date and the hour come back to onReceive, which chooses between the system
        // app and the location settings at tap time.
        PendingIntent openCalendarIntent = createBroadcastIntent(context, appWidgetId,
                "WIDGET_OPEN_CALENDAR");
        PendingIntent openAlarmIntent = createBroadcastIntent(context, appWidgetId,
                "WIDGET_OPEN_ALARM");

        views.setOnClickPendingIntent(R.id.tv_widget_date, openCalendarIntent);
        views.setOnClickPendingIntent(R.id.tv_widget_hour, openAlarmIntent);

        // The date, the hour and its AM/PM label show or hide together.
        int dateTimeVisibility = WidgetSettings.isShowDateTime(context) ? View.VISIBLE : View.GONE;
        views.setViewVisibility(R.id.tv_widget_date, dateTimeVisibility);
        views.setViewVisibility(R.id.tv_widget_hour, dateTimeVisibility);
        views.setViewVisibility(R.id.tv_widget_hour_type, dateTimeVisibility);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The base class first passes the standard widget broadcasts to onUpdate, onEnabled and
        // the rest. The custom actions below then need a bundle of extras.
        super.onReceive(context, intent);

        if (intent == null || intent.getExtras() == null) {
            return;
        }

        final Bundle extras = intent.getExtras();
        int appWidgetId = -1;
        String action = "";

        // The action comes from the extra and not from getAction, because createBroadcastIntent
        // adds the widget id to the end of the intent action.
        if (extras.containsKey("mody.weather.rain.cloud.radar.liveWIDGET_ACTION")) {
            action = extras.getString("mody.weather.rain.cloud.radar.liveWIDGET_ACTION", "");
        }
        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            // If the id extra is missing, appWidgetId stays -1.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Broadcasts without this extra, such as the system's own widget updates, stop here.
        if (action.isEmpty()) {
            return;
        }

        DebugLog.loge("[" + appWidgetId + "]: " + action);

        if (navigator == null) {
            navigator = new WidgetAddressNavigator();
        }

        if (action.equals("mody.weather.rain.cloud.radar.liveWIDGET_NEXT")) {
            navigator.showNextAddress(context, appWidgetId, getReceiverClass());
        }

        if (action.equals("mody.weather.rain.cloud.radar.liveWIDGET_PREVIOUS")) {
            navigator.showPreviousAddress(context, appWidgetId, getReceiverClass());
        }

        if (action.equals("mody.weather.rain.cloud.radar.liveWIDGET_REFRESH")) {
            // The address is found by the id stored for this widget. markRequested runs before the
            // lookup, so the request is recorded even if no address is found.
            String addressId = WidgetHelper.getWidgetAddressId(context, appWidgetId);
            WidgetHelper.markRequested(addressId);
            DebugLog.loge("address_id: " + addressId);

            Address address = ApplicationModules.getAddressByName(context, addressId);
            if (address != null) {
                // The widget is marked refreshing first so that updateRefreshButtonState shows the
                // animation view in place of the refresh button.
                WidgetHelper.setRefreshingWidget(appWidgetId, ApplicationModules.getAddressId(address));
                requestWidgetRefresh(context, address);
                updateRefreshButtonState(context, appWidgetId);
            }
        }

        if (action.equals("mody.weather.rain.cloud.radar.live.WIDGET_HOURLY_NEXT")) {
            // The widget id is recorded as a string in WidgetHelper's hourly set, and then this
            // widget's list data is marked changed so the list reloads. The daily branch below
            // does the same with its own set.
            WidgetHelper.hourlyNextWidgetIds.add(String.valueOf(appWidgetId));
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
        }

        if (action.equals("mody.weather.rain.cloud.radar.live.WIDGET_DAILY_NEXT")) {
            WidgetHelper.dailyNextWidgetIds.add(String.valueOf(appWidgetId));
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
        }

        if (action.equals("WIDGET_OPEN_CALENDAR")) {
            // Whether a tap on the date opens the calendar or this widget's location settings is
            // read from the preferences at tap time.
            if (WidgetSettings.isOpenCalendarOnDateClick(context)) {
                WeatherUtils.openCalendar(context);
            } else {
                openLocationSettings(context, appWidgetId);
            }
        }

        if (action.equals("WIDGET_OPEN_ALARM")) {
            // The hour tap makes the same choice between the alarm app and the location settings.
            if (WidgetSettings.isOpenAlarmOnTimeClick(context)) {
                WeatherUtils.openAlarm(context);
            } else {
                openLocationSettings(context, appWidgetId);
            }
        }

        if (action.equals("mody.weather.rain.cloud.radar.liveWIDGET_POWER_SAVE_MODE_WARNING")) {
            // Toasts are shown through the wrapped context.
            WeatherUtils.showToast(ContextUtils.wrapContext(context), R.string.msg_power_save_mode_is_active);
        }
    }

    /**
     * Opens SettingActivity for this widget with the stored address id as the location extra.
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver context, and
     * any failure is printed and swallowed.
     */
    private void openLocationSettings(Context context, int appWidgetId) {
        try {
            String addressId = WidgetHelper.getWidgetAddressId(context, appWidgetId);
            Intent appIntent = new Intent(context, SettingActivity.class);
            appIntent.setAction(String.valueOf(appWidgetId));
            appIntent.putExtra("KEY_LOCATION_WIDGET", addressId);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(appIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholder shown when a widget has no location. The date uses the device zone, and the
     * clock pattern follows hourFormat as set by the last updateFormatPreferences call.
     */
    public RemoteViews createEmptyViews(Context context, int appWidgetId) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        views.setTextViewText(R.id.tv_location_not_found,
                context.getString(R.string.lbl_location_not_found));

        views.setTextViewText(R.id.tv_widget_date,
                formatDayAndDate(context, TimeZone.getDefault().getID()));

        views.setImageViewResource(R.id.iv_background_widget_empty, getBackgroundResource(context, ""));

        if (hourFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_widget_hour,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_widget_hour,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        // The date and time get the same tap behavior and visibility as a full widget.
        bindDateTimeClicks(context, views, appWidgetId);

        // Set location
        Intent appIntent = new Intent(context, SettingActivity.class);
        appIntent.setAction(String.valueOf(appWidgetId));
        // With no address to pass, the settings screen gets the widget id extra, so it can tie a
        // chosen location to this widget.
        appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 134217728, appIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return views;
    }

    /**
     * Same content as createEmptyViews, but with the translucent blurred background from
     * bindBackgroundAlpha in place of a weather background image.
     */
    public RemoteViews createTransparentEmptyViews(Context context, int appWidgetId) {
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.view_widget_transparent_empty);

        views.setTextViewText(R.id.tv_location_not_found,
                context.getString(R.string.lbl_location_not_found));

        views.setTextViewText(R.id.tv_widget_date,
                formatDayAndDate(context, TimeZone.getDefault().getID()));

        if (hourFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_widget_hour,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_widget_hour,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        bindDateTimeClicks(context, views, appWidgetId);

        // Create gradient background
        bindBackgroundAlpha(context, views, appWidgetId, WidgetSettings.getWidgetOpacity(context));

        // Set location
        Intent appIntent = new Intent(context, SettingActivity.class);
        appIntent.setAction(String.valueOf(appWidgetId));
        appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 134217728, appIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return views;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindRemoteAdapters(Context context, RemoteViews views, int appWidgetId) {
        // The daily and hourly lists each get a remote adapter service keyed to this widget id.
        Intent dailyIntent = new Intent(context, WidgetDailyService.class);
        dailyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Storing the intent's own URI as its data makes intents for different widget ids unequal.
        // Without it, the system could treat them as one and reuse a single adapter across
        // widgets.
        dailyIntent.setData(Uri.parse(dailyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_daily_list, dailyIntent);
        views.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);

        Intent hourlyIntent = new Intent(context, WidgetHourlyService.class);
        hourlyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourlyIntent.setData(Uri.parse(hourlyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_hourly_list, hourlyIntent);
        views.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);
    }

    /**
     * alpha is a 0 to 1 fraction scaled to 0 to 255. Example: 0.5 becomes Math.round(127.5) = 128.
     * Both gradient ends use the dark color, so the result is a solid tint.
     */
    protected void bindBackgroundAlpha(Context context, RemoteViews views, int appWidgetId,
                                       float alpha) {
        try {
            Drawable background = createGradientBackground(context,
                    R.color.dark, R.color.dark);

            // Draw bitmap
            background.setAlpha(Math.round(alpha * 255F));
            // The drawable is turned into a bitmap, the blur is drawn with radius 50 onto that
            // same bitmap, and the result becomes the background image. A missing color resource
            // is logged, and the background is left unset.
            Bitmap bitmap = BlurDrawable.toBitmap(background);
            Canvas tmpCanvas = new Canvas(bitmap);
            BlurDrawable blurDrawable = new BlurDrawable(bitmap);
            blurDrawable.setRadius(50F);
            blurDrawable.draw(tmpCanvas);
            views.setImageViewBitmap(R.id.iv_background_widget, bitmap);
        } catch (Resources.NotFoundException e) {
            DebugLog.loge(e);
        }
    }

    private GradientDrawable createGradientBackground(Context context, int fromColor,
                                                      int toColor) {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                ContextCompat.getColor(context, fromColor),
                ContextCompat.getColor(context, toColor)
        });
    }

    protected void updateFormatPreferences(Context context) {
        // Copies the clock and temperature preferences into the shared fields. Call this before
        // building views that read them.
        if (WeatherUtils.is12HourFormat(context)) {
            hourFormat = "12h";
        } else {
            hourFormat = "24h";
        }

        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    protected PendingIntent createBroadcastIntent(Context context, int widgetId, String action) {
        // Targets the concrete subclass, so taps return to the same provider's onReceive.
        final Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("mody.weather.rain.cloud.radar.liveWIDGET_ACTION", action);
        // All calls share request code 0, so only the action makes each PendingIntent distinct.
        // Example: widget 42's next button gets action
        // "mody.weather.rain.cloud.radar.liveWIDGET_NEXT42". FLAG_UPDATE_CURRENT then refreshes
        // the extras on the matching PendingIntent.
        intent.setAction(action + String.valueOf(widgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starts WidgetService with the refresh marker extra and the address id. Any failure while
     * resolving the id or starting the service is logged, not thrown.
     */
    protected void requestWidgetRefresh(Context context, Address address) {
        try {
            String addressId = ApplicationModules.getAddressId(address);
            final Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra("mody.weather.rain.cloud.radar.liveWIDGET_REFRESH",
                    "mody.weather.rain.cloud.radar.liveWIDGET_REFRESH");
            serviceIntent.putExtra("ADDRESS_ID", addressId);
            DebugLog.loge(addressId);
            WidgetService.start(context, serviceIntent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    protected void updateRefreshButtonState(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                getLayoutId(context));
        // The refresh button and its animation view are always toggled as a pair, so exactly one
        // of them is visible.
        if (WidgetHelper.isRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // A partial update applies only these visibility changes on top of the widget's current
        // views, so none of the other widget content is rebuilt.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);
    }
}

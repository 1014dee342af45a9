/*
 * Rebuilds one home-screen widget from its assigned address and that address's cached weather,
 * then pushes the finished RemoteViews to AppWidgetManager. updateWidget fills the protected
 * fields remoteViews, address and weatherEntity, and subclasses read them after calling super, so
 * they must make that call first. With no address, the empty layout is shown. With an address but
 * no cached weather, the widget shows "--" placeholders and device-clock time, and may request a
 * refresh. When weather exists, the date and clock follow the forecast's own time zone.
 */
package mody.weather.rain.cloud.radar.live.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.UtilsLib;

import java.util.TimeZone;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.util.DateTimeUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.widgets.WidgetAddressNavigator;
import mody.weather.rain.cloud.radar.live.widgets.WidgetHelper;
import mody.weather.rain.cloud.radar.live.widgets.WidgetSettings;
import mody.weather.rain.cloud.radar.live.widgets.base.WeatherWidgetProvider;

/**
 * Date-style base: the date line is computed in the forecast's time zone whenever weather is
 * available.
 */
public abstract class BaseDateWidget extends WeatherWidgetProvider {

    /**
     * Views being built on the current call; replaced by the empty layout when no address is
     * selected, and read by subclasses after super.updateWidget returns.
     */
    protected RemoteViews remoteViews;
    /**
     * Address chosen for this widget id on the latest call; null means there is nothing to show.
     */
    protected Address address;
    /**
     * Cached weather for the address, or null if none is stored; assigned only when an address
     * exists.
     */
    protected WeatherEntity weatherEntity;

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Created on first use, then kept for later updates through this provider instance.
        if (navigator == null) {
            navigator = new WidgetAddressNavigator();
        }

        // The stored position selects which saved address this widget id displays.
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        address = navigator.selectWidgetAddress(context, position, appWidgetId);
        remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // Opacity comes from a widget setting read on every update.
        bindBackgroundAlpha(context, remoteViews, appWidgetId, WidgetSettings.getWidgetOpacity(context));

        if (address == null) {
            remoteViews = createTransparentEmptyViews(context, appWidgetId);
        } else {
            boolean refreshWidget = false;
            // The id is used only to rate-limit refresh requests in the no-weather branch below.
            String id = ApplicationModules.getAddressId(address);
            weatherEntity = navigator.getWeatherForAddress(context, address);

            // For the device location, the generic current-location label is shown unless the
            // setting to show the resolved place name is on.
            if (address.isCurrentAddress && !WidgetSettings.isShowCurrentLocationName(context)) {
                remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.txt_current_location));
            } else {
                remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            }

            // Provisional date in the device time zone, so the line is never blank; both weather
            // branches below overwrite it.
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDayAndDate(context, TimeZone.getDefault().getID()));

            if (weatherEntity != null) {
                // Offset derived from the address and forecast; it shifts the clock text to local
                // time at the address rather than device time.
                int timeZoneOffset = getTimeZoneOffset(address, weatherEntity);

                // Replaces the provisional date using the forecast's own time zone id.
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDayAndDate(context, weatherEntity.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_summary, getIconResource(weatherEntity.getCurrently().getSummary(),
                        weatherEntity.getCurrently().getIcon()));

                // temperatureUnit is inherited; only the exact value "C" converts, and any other
                // value shows the stored numbers as they are. Each value is rounded to a whole
                // degree before conversion and rounded again afterwards, e.g. 68.4 becomes 68
                // first.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    // Max and min are read from the first daily entry, so the daily list must hold
                    // at least one item here.
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // In 12-hour mode the hour and the AM/PM marker go to separate views. In 24-hour
                // mode the marker view is cleared so an earlier marker does not linger.
                if (hourFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateTimeUtils.formatNowWithOffset(timeZoneOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, DateTimeUtils.formatNowWithOffset(timeZoneOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateTimeUtils.formatNowWithOffset(timeZoneOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // Weather exists but may be old; the staleness check and any follow-up fetch
                // happen in this call.
                refreshIfStale(context, address, weatherEntity);
            } else {
                // A fetch is sent only when the per-address limiter allows it and the device is
                // online; otherwise the placeholders stay until a later update.
                if (WidgetHelper.isRequestAllowed(id) && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                    refreshWidget = true;
                }

                // Without weather, the date falls back to device time with a fixed pattern: full
                // weekday name, full month name, two-digit day.
                remoteViews.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_twf_na);

                if (hourFormat.equals("12h")) {
                    // Device-clock time, because there is no forecast offset to apply.
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // The button state is set first, so the spinner override below, when it applies, is
            // the last visibility change on these views.
            updateRefreshButtonState(context, appWidgetId);

            if (refreshWidget) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Click targets are bound only when an address exists.
            bindClickIntents(context, remoteViews, appWidgetId, address);
        }

        // Sent in every case, including the empty layout.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}

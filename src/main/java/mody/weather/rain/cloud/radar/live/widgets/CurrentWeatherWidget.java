/*
 * Renders the same header as BaseWeatherWidget and adds today's high and low, taken from the first
 * daily forecast entry, before pushing the views. Staleness is checked inline rather than through
 * refreshIfStale. When cached weather exists, a request is allowed and the network is up, a reload
 * starts once the update time is 30 minutes or more away from now. With no cached weather, a fetch
 * is started and the refresh spinner is shown. The fields and the offset stay set after the call,
 * so DetailedWeatherWidget can format sun times and extra details into the same views.
 */
package mody.weather.rain.cloud.radar.live.widgets;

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
import mody.weather.rain.cloud.radar.live.widgets.base.WeatherWidgetProvider;

/**
 * Same header flow as BaseWeatherWidget, plus today's max/min. It also keeps the location's time
 * offset in timeZoneOffset for DetailedWeatherWidget.
 */
public abstract class CurrentWeatherWidget extends WeatherWidgetProvider {


    /**
     * Weather read in the latest call that found an address; DetailedWeatherWidget picks real
     * values or "--" by testing it.
     */
    protected WeatherEntity weather;
    /**
     * Address picked in the latest call; null when the navigator found none.
     */
    protected Address address;
    /**
     * Views filled here, then extended and pushed again by subclasses.
     */
    protected RemoteViews views;
    /**
     * Set only when weather is present.
     */
    protected int timeZoneOffset;

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is created on first use and reused by later updates through this instance.
        if (navigator == null) navigator = new WidgetAddressNavigator();
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        address = navigator.selectWidgetAddress(context, position, appWidgetId);
        // The subclass's getLayoutId picks the layout; createEmptyViews replaces this object when
        // no address is found.
        views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            views = createEmptyViews(context, appWidgetId);
        } else {
            // The address id keys the request throttle used by both refresh checks below.
            String addressId = ApplicationModules.getAddressId(address);
            boolean refreshRequested = false;
            weather = navigator.getWeatherForAddress(context, address);

            // Device clock until the location's weather (and its time zone) is known
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            // Clears AM/PM for 24-hour display; the 12h branch overwrites both clock fields.
            views.setTextViewText(R.id.tv_widget_hour_type,"");
            if (hourFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            // The date uses the device zone until weather provides the location's zone.
            views.setTextViewText(R.id.tv_widget_date, formatDayAndDate(context, TimeZone.getDefault().getID()));
            views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));

            // The current-location address shows a generic label unless the setting asks for the
            // real name.
            if (address.isCurrentAddress && !WidgetSettings.isShowCurrentLocationName(context))
                views.setTextViewText(R.id.tv_widget_address_name, context.getString(R.string.txt_current_location));
            else
                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());

            if (weather != null) {
                // Subclasses read timeZoneOffset after super returns, so it has to be assigned here
                // before the sun times are formatted.
                timeZoneOffset = getTimeZoneOffset(address, weather);
                // The date switches to the zone name from weather, while the clock below uses the
                // numeric offset.
                views.setTextViewText(R.id.tv_widget_date, formatDayAndDate(context, weather.getTimezone()));
                views.setTextViewText(R.id.tv_widget_hour,DateTimeUtils.formatNowWithOffset(timeZoneOffset,"HH:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, "");
                if (hourFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour,DateTimeUtils.formatNowWithOffset(timeZoneOffset,"hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, DateTimeUtils.formatNowWithOffset(timeZoneOffset,"a"));
                }

                views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getSummaryText(weather.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_summary, getIconResource(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, weather.getCurrently().getIcon()));

                // For C, each value is rounded, converted and rounded again; for F, it is only
                // rounded. High and low come from get(0), so the daily list must hold at least one
                // entry.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));

                }

                // A null bitmap clears the iv_background_widget image.
                views.setImageViewBitmap(R.id.iv_background_widget, null);


                // Reload cached weather that is at least 30 minutes old
                if (WidgetHelper.isRequestAllowed(addressId) && UtilsLib.isNetworkConnect(context)) {
                    // Math.abs also counts an update time 30 minutes in the future as stale. This
                    // refresh leaves refreshRequested false, so no spinner appears for it.
                    if (Math.abs(System.currentTimeMillis() - this.weather.getUpdatedTime()) >= 1800000) {
                        // For example, an update time 29 minutes ago (1,740,000 ms) keeps the
                        // cache, while 31 minutes (1,860,000 ms) passes the 1,800,000 ms threshold
                        // and reloads.
                        requestWidgetRefresh(context, address);
                    }
                }
            } else {
                // A fetch happens only when there is no cached weather, the address is not
                // throttled and the network is up.
                if (WidgetHelper.isRequestAllowed(addressId) && UtilsLib.isNetworkConnect(context)) {
                    // Flagging the request makes the spinner replace the refresh icon further
                    // down.
                    requestWidgetRefresh(context, address);
                    refreshRequested = true;
                }
                // Without data, current, high and low all show "--", and the icon and background
                // come from the empty-string lookups.
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getWeatherIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // Arrows show only when more than one address can be cycled.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // Sets the refresh button's normal state; only a request started in this call swaps in
            // the spinner.
            updateRefreshButtonState(context, appWidgetId);
            // Show the spinning refresh icon while a request is running
            if (refreshRequested) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Click intents are bound last; the empty-views path skips them.
            bindClickIntents(context, views, appWidgetId, address);
        }
        // Both branches push here; DetailedWeatherWidget pushes again after adding its fields.
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }
}

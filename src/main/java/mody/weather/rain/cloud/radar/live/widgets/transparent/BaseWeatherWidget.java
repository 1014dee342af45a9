/*
 * Rebuilds a transparent weather widget from the address stored for its id and that address's
 * cached forecast, then hands the RemoteViews to AppWidgetManager. The protected fields
 * remoteViews, address and weatherEntity are set here and later read by subclasses that call super
 * first. The branches cover three cases: no address, which gives the empty layout; address without
 * weather, which gives placeholders, device time and a possible refresh request; and address with
 * weather. Unlike the date-style base, the date line always uses the device's default time zone.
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

public abstract class BaseWeatherWidget extends WeatherWidgetProvider {

    /**
     * Views built on this call; subclasses add to them after super returns.
     */
    protected RemoteViews remoteViews;
    /**
     * Address chosen for the widget on the latest update; null leads to the empty layout.
     */
    protected Address address;
    /**
     * Forecast for the address, or null when nothing is cached; not reassigned when the address is
     * null.
     */
    protected WeatherEntity weatherEntity;

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Lazily created once, then reused across updates.
        if (navigator == null) {
            navigator = new WidgetAddressNavigator();
        }

        // Position index stored for this widget id, used to choose among saved addresses.
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        address = navigator.selectWidgetAddress(context, position, appWidgetId);
        remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // Date set before the address check, in device time.
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDayAndDate(context, TimeZone.getDefault().getID()));
        bindBackgroundAlpha(context, remoteViews, appWidgetId, WidgetSettings.getWidgetOpacity(context));

        // No address: the views are replaced wholesale, and only the final push below applies.
        if (address == null) {
            remoteViews = createTransparentEmptyViews(context, appWidgetId);
        } else {
            boolean refreshWidget = false;
            // Key for the refresh rate limiter used when no weather is cached.
            String id = ApplicationModules.getAddressId(address);
            weatherEntity = navigator.getWeatherForAddress(context, address);

            // The device location shows a generic label unless the show-location-name setting is
            // enabled.
            if (address.isCurrentAddress && !WidgetSettings.isShowCurrentLocationName(context)) {
                remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.txt_current_location));
            } else {
                remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            }

            if (weatherEntity != null) {
                // Offset from the address and forecast, applied only to the clock text.
                int timeZoneOffset = getTimeZoneOffset(address, weatherEntity);

                // The date stays in the device's default zone even when forecast data is present.
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDayAndDate(context, TimeZone.getDefault().getID()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_summary, getIconResource(weatherEntity.getCurrently().getSummary(),
                        weatherEntity.getCurrently().getIcon()));

                // Only the exact string "C" converts; stored values are rounded to whole degrees,
                // converted, then rounded again. Max and min come from daily entry 0.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // hourFormat "12h" splits hour and AM/PM marker across two views; any other value
                // uses 24-hour text and blanks the marker view.
                if (hourFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateTimeUtils.formatNowWithOffset(timeZoneOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, DateTimeUtils.formatNowWithOffset(timeZoneOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateTimeUtils.formatNowWithOffset(timeZoneOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // Cached data is shown now, and a refresh may still be triggered if it is old.
                refreshIfStale(context, address, weatherEntity);
            } else {
                // A request goes out only when both the limiter and network checks pass;
                // refreshWidget records that so the spinner can be shown.
                if (WidgetHelper.isRequestAllowed(id) && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                    refreshWidget = true;
                }

                remoteViews.setTextViewText(R.id.tv_widget_date, formatDayAndDate(context, TimeZone.getDefault().getID()));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                // The n/a icon stands in for the summary image.
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_twf_na);

                if (hourFormat.equals("12h")) {
                    // No forecast offset is known, so the device clock is used.
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // Applied before the spinner override so the override's visibility settings are the
            // final ones.
            updateRefreshButtonState(context, appWidgetId);

            if (refreshWidget) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Clicks are wired only for a real address.
            bindClickIntents(context, remoteViews, appWidgetId, address);
        }

        // Always pushed, whichever branch ran.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}

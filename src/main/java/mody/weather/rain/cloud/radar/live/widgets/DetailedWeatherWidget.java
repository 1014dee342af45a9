/*
 * Adds sunrise, sunset, rain chance, wind, humidity and UV index to the views that
 * CurrentWeatherWidget has just filled and pushed, then pushes them again. It reads the views,
 * weather and timeZoneOffset fields left by the superclass call, so that call has to run first.
 * With no weather, every added field shows "--".
 */
package mody.weather.rain.cloud.radar.live.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.util.DateTimeUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.models.weather.DataDay;

public abstract class DetailedWeatherWidget extends CurrentWeatherWidget {


    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Must come first: it sets views, weather and timeZoneOffset, which everything below
        // reads.
        super.updateWidget(context, appWidgetManager, appWidgetId);

        if (views != null) {
            if (weather != null) {
                // The first daily entry is treated as today; sun times are formatted with the
                // location offset rather than the device zone.
                DataDay today = weather.getDaily().getData().get(0);
                // Sunrise and sunset times are in seconds
                if (hourFormat.equals("12h")) {
                    // 1000L keeps the millisecond product in long arithmetic.
                    views.setTextViewText(R.id.tv_sunrise, DateTimeUtils.formatWithOffset(today.getSunriseTime() * 1000L, timeZoneOffset, "hh:mm a"));
                    views.setTextViewText(R.id.tv_sunset,  DateTimeUtils.formatWithOffset(today.getSunsetTime() * 1000L, timeZoneOffset, "hh:mm a"));
                } else {
                    views.setTextViewText(R.id.tv_sunrise,  DateTimeUtils.formatWithOffset(today.getSunriseTime() * 1000L, timeZoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_sunset,  DateTimeUtils.formatWithOffset(today.getSunsetTime() * 1000L, timeZoneOffset, "HH:mm"));
                }
                // Builds "(type) N%". Probability "0.25" gives 25, so the text is "(<type text>)
                // 25%". A null probability is read as "0" and shows 0%, while unparsable text
                // falls back to 0 through the catch.
                StringBuilder rpBuilder = new StringBuilder();
                rpBuilder.append("(");
                rpBuilder.append(WeatherUtils.getPrecipTypeText(context,weather.getCurrently().getPrecipType()));
                rpBuilder.append(")");
                try {
                    String probability = weather.getCurrently().getPrecipProbability() != null ? weather.getCurrently().getPrecipProbability() : "0";
                    rpBuilder.append(" ");
                    rpBuilder.append((int) (Float.parseFloat(probability) * 100));
                } catch (NumberFormatException e) {
                    rpBuilder.append(" 0");
                }
                rpBuilder.append("%");
                views.setTextViewText(R.id.tv_rain_probability, rpBuilder.toString());
                // Wind text formatting is left to the inherited formatWindSpeed.
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weather.getCurrently().getWindSpeed()));
                // Humidity is a 0–1 fraction: 0.64 × 100 rounds to 64 and shows as "64%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, weather.getCurrently().getUvIndex()));

            } else {
                // Without weather, every detail field shows "--".
                views.setTextViewText(R.id.tv_sunrise, "--");
                views.setTextViewText(R.id.tv_sunset, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
            }
            // A second push sends the detail fields to the widget; nothing is pushed when views is
            // null.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}

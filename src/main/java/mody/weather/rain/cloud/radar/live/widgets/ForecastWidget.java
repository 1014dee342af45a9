/*
 * Adds today's high and low, a labelled rain chance and a labelled humidity to the views that
 * BaseWeatherWidget has just filled and pushed, then pushes them again. It reads the weather and
 * views fields set by the superclass call, so that call must run first. With no weather, each
 * added field shows "--".
 */
package mody.weather.rain.cloud.radar.live.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public abstract class ForecastWidget extends BaseWeatherWidget {


    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Must come first: it fills views and weather, which the code below reads.
        super.updateWidget(context, appWidgetManager, appWidgetId);

        if (views != null) {
            if (weather != null) {
                // High and low come from the first daily entry. For C, each is rounded, converted
                // and rounded again; otherwise it is only rounded.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())));
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())));
                }
                // Builds the label, "(type)" and then the percentage. Probability "0.5" gives 50,
                // shown as "... 50%". A null probability is read as "0", and unparsable text falls
                // back to 0 in the catch.
                StringBuilder rpBuilder = new StringBuilder();
                rpBuilder.append(context.getString(R.string.lbl_rain_probability));
                rpBuilder.append(" ");
                rpBuilder.append("(");
                rpBuilder.append(WeatherUtils.getPrecipTypeText(context, weather.getCurrently().getPrecipType()));
                rpBuilder.append(")");

                try {
                    String probability = weather.getCurrently().getPrecipProbability() != null ? weather.getCurrently().getPrecipProbability() : "0";
                    rpBuilder.append(" ");
                    rpBuilder.append((int) (Float.parseFloat(probability) * 100));
                } catch (NumberFormatException e) {
                    rpBuilder.append(" 0");
                }
                rpBuilder.append("%");
                views.setTextViewText(R.id.tv_widget_chance_of_rain, rpBuilder.toString());

                // The localised label is followed by the whole percent: 0.82 × 100 rounds to 82,
                // giving "<label> 82%".
                String humidity = context.getString(R.string.details_weather_humidity);
                humidity = humidity + " " + (long) Math.round(weather.getCurrently().getHumidity() * 100.0) + "%";
                views.setTextViewText(R.id.tv_widget_humidity, humidity);

            } else {
                views.setTextViewText(R.id.tv_widget_chance_of_rain, "--");
                views.setTextViewText(R.id.tv_widget_humidity, "--");
                views.setTextViewText(R.id.tv_widget_temperature_max, "--");
                views.setTextViewText(R.id.tv_widget_temperature_min, "--");
            }
            // A second push delivers the forecast fields; nothing is pushed when views is null.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}

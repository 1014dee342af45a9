/*
 * Adds a detail row to the dated widget: humidity, UV index, moon phase icon, rain chance and wind
 * speed, or "--" for the texts when no weather is cached. It reads the fields BaseDateWidget fills
 * during super.updateWidget, then pushes the views again with the added values.
 */
package mody.weather.rain.cloud.radar.live.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public abstract class BaseDetailedDateWidget extends BaseDateWidget {

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        super.updateWidget(context, appWidgetManager, appWidgetId);

        if (remoteViews != null) {
            if (weatherEntity != null) {
                // Humidity is a fraction: 0.73 times 100 gives 73.0, which rounds to 73 and shows
                // as "73%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
                // The moon phase is a string on the first daily entry, parsed to a double to pick
                // the icon.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

                StringBuilder precipitationBuilder = new StringBuilder();
                // Builds "(type) NN%": a null probability counts as "0", and an unparsable one is
                // caught and written as 0, so "0.5" gives "(type) 50%".
                precipitationBuilder.append("(").append(WeatherUtils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                try {
                    precipitationBuilder.append(" ").append((int) (Float.parseFloat(
                            weatherEntity.getCurrently().getPrecipProbability() == null ? "0"
                                    : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    precipitationBuilder.append(" 0");
                }
                precipitationBuilder.append("%");
                remoteViews.setTextViewText(R.id.tv_rain_probability, precipitationBuilder.toString());
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
            } else {
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
            }

            // Second push, replacing what the superclass sent with the detailed values.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}

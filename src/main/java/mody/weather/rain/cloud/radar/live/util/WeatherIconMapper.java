/*
 * Maps a weather condition string to the drawable id for a widget background. Null gets a default
 * background of its own, while any string not listed falls through to the partly-cloudy-day
 * background.
 */
package mody.weather.rain.cloud.radar.live.util;

import mody.weather.rain.cloud.radar.live.R;

public class WeatherIconMapper {


    public static int getWeatherIconBackground(String icon) {
        int icord;
        // Null is checked first because a switch on a null String throws NullPointerException.
        if (icon == null) icord = R.drawable.default_bg_widget;
        else {
            // Matching is exact and case-sensitive, so "Rain" does not match "rain" and gets the
            // partly-cloudy-day background.
            switch (icon) {
                case "clear-day":
                    icord = R.drawable.clear_day_widget_bg;
                    break;
                case "clear-night":
                    icord = R.drawable.clear_night_widget_bg;
                    break;
                case "rain":
                    icord = R.drawable.rain_widget_bg;
                    break;
                case "snow":
                    icord = R.drawable.snow_widget_bg;
                    break;
                case "sleet":
                    icord = R.drawable.sleet_widget_bg;
                    break;
                case "wind":
                    icord = R.drawable.wind_widget_bg;
                    break;
                case "fog":
                    icord = R.drawable.fog_widget_bg;
                    break;
                case "cloudy":
                    icord = R.drawable.cloudy_widget_bg;
                    break;
                case "partly-cloudy-night":
                    icord = R.drawable.partly_cloudy_night_widget_bg;
                    break;
                case "night":
                    icord = R.drawable.night_widget_bg;
                    break;
                case "partly-cloudy-day":
                // partly-cloudy-day shares the default branch, so every unlisted value gets this
                // same background.
                default:
                    icord = R.drawable.partly_cloudy_day_widget_bg;
                    break;
            }
        }

        return icord;
    }
}

package mody.weather.rain.cloud.radar.live.util.config;

import android.content.Context;

import com.utility.SharedPreference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.models.Precipitation;
import mody.weather.rain.cloud.radar.live.models.WindSpeed;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

/**
 * Radar layer types, as stored by PreferenceHelper. A stored type is the toString() of a
 * RadarLayer and is matched case-insensitively; the radar page knows each layer by its overlay
 * name and shows its values in the metric given here.
 */
public class RadarConfig {
    /**
     * The precipitation radar, the layer shown until another is chosen.
     */
    public static final String DOPPLER = "RADAR";

    public enum RadarLayer {
        RADAR(DOPPLER, "radar", R.string.lbl_weather_radar, "Weather radar"),
        RAIN("RAIN", "rain", 0, "Rain"),
        WIND("WIND", "wind", 0, "Wind"),
        TEMPERATURE("TEMPERATURE", "temp", 0, "Temperature"),
        CLOUDS("CLOUDS", "clouds", 0, "Clouds"),
        HUMIDITY("HUMIDITY", "rh", 0, "Humidity"),
        SNOW("SNOW", "snowcover", 0, "Snow"),
        SATELLITE("SATELLITE", "satellite", 0, "Satellite");

        private final String type;
        private final String overlay;
        private final int titleRes;
        private final String title;

        RadarLayer(String type, String overlay, int titleRes, String title) {
            this.type = type;
            this.overlay = overlay;
            this.titleRes = titleRes;
            this.title = title;
        }

        public String getOverlayName() {
            return overlay;
        }

        public String getTitle(Context context) {
            return titleRes != 0 && context != null ? context.getString(titleRes) : title;
        }

        /**
         * The stored type.
         */
        @Override
        public String toString() {
            return type;
        }

        /**
         * The layer of a stored type, or null when the type is unknown.
         */
        public static RadarLayer fromType(String type) {
            if (type == null) return null;
            for (RadarLayer layer : values()) {
                if (layer.type.equalsIgnoreCase(type.trim())) return layer;
            }
            return null;
        }
    }

    /**
     * An unknown type gives the title of the default layer.
     */
    public static String getRadarTitle(Context context, String type) {
        return layerOrDefault(type).getTitle(context);
    }

    /**
     * The page's name for the layer; an unknown type gives the default layer's.
     */
    public static String getOverlayName(String type) {
        return layerOrDefault(type).getOverlayName();
    }

    /**
     * The unit the page should show the layer in, following the app's unit settings: "°C"/"°F"
     * for temperature, the wind speed unit for wind, "mm"/"in" for rain, "cm"/"in" for snow. ""
     * when the layer has no unit to set or the page has no such unit (ft/s).
     */
    public static String getMetric(Context context, String type) {
        RadarLayer layer = RadarLayer.fromType(type);
        if (layer == null || context == null) return "";
        switch (layer) {
            case TEMPERATURE:
                return getTemperatureMetric(context);
            case WIND:
                return getWindMetric(context);
            case RAIN:
                return getRainMetric(context);
            case SNOW:
                return isPrecipitationInInches(context) ? "in" : "cm";
            default:
                return "";
        }
    }

    /**
     * URL parameters for the first page load, each starting with '&': the temperature, wind and
     * rain units from the settings, so that every layer opens in the app's units. The same for
     * every layer type.
     */
    public static String getUrlSuffix(Context context, String type) {
        if (context == null) return "";
        StringBuilder suffix = new StringBuilder();
        appendParam(suffix, "metricTemp", getTemperatureMetric(context));
        appendParam(suffix, "metricWind", getWindMetric(context));
        appendParam(suffix, "metricRain", getRainMetric(context));
        return suffix.toString();
    }

    private static RadarLayer layerOrDefault(String type) {
        RadarLayer layer = RadarLayer.fromType(type);
        return layer != null ? layer : RadarLayer.fromType(DOPPLER);
    }

    private static String getTemperatureMetric(Context context) {
        return WeatherUtils.isFahrenheit(context) ? "°F" : "°C";
    }

    private static String getWindMetric(Context context) {
        String unit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        if (WindSpeed.Mph.toString().equals(unit)) return "mph";
        if (WindSpeed.Ms.toString().equals(unit)) return "m/s";
        if (WindSpeed.Knot.toString().equals(unit)) return "kt";
        if (WindSpeed.Fts.toString().equals(unit)) return "";
        return "km/h";
    }

    private static String getRainMetric(Context context) {
        return isPrecipitationInInches(context) ? "in" : "mm";
    }

    private static boolean isPrecipitationInInches(Context context) {
        return Precipitation.in.toString().equals(
                SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()));
    }

    private static void appendParam(StringBuilder suffix, String name, String value) {
        if (value == null || value.isEmpty()) return;
        try {
            suffix.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
        }
    }
}

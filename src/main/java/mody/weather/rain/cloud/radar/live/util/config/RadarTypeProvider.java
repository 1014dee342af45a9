package mody.weather.rain.cloud.radar.live.util.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.models.radar.RadarType;

/**
 * The radar layers offered in the radar menu: one entry per RadarConfig.RadarLayer, the default
 * layer first. Titles come from RadarConfig, so the menu and the title bar name a layer alike.
 */
public class RadarTypeProvider {

    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> radarTypes = new ArrayList<>();
        for (RadarConfig.RadarLayer layer : RadarConfig.RadarLayer.values()) {
            RadarType radarType = new RadarType();
            radarType.type = layer.toString();
            radarType.title = RadarConfig.getRadarTitle(context, radarType.type);
            radarType.icon = getIcon(radarType.type);
            // The selected row is told apart by its background and text colour.
            radarType.iconActive = radarType.icon;
            if (radarType.type.equalsIgnoreCase(RadarConfig.DOPPLER)) {
                radarTypes.add(0, radarType);
            } else {
                radarTypes.add(radarType);
            }
        }
        return radarTypes;
    }

    private static int getIcon(String type) {
        String name = type.toUpperCase(Locale.US);
        if (name.contains("RADAR") || name.contains("DOPPLER") || name.contains("RAIN") || name.contains("PRECIP")) {
            return R.drawable.ic_rain;
        }
        if (name.contains("TEMP")) {
            return R.drawable.ic_thermometer_black;
        }
        if (name.contains("WIND") || name.contains("GUST")) {
            return R.drawable.ic_wind;
        }
        if (name.contains("CLOUD")) {
            return R.drawable.ic_cloudy;
        }
        if (name.contains("SNOW")) {
            return R.drawable.ic_snow;
        }
        if (name.contains("HUMID")) {
            return R.drawable.ic_humidity_new;
        }
        if (name.contains("FOG") || name.contains("VISIB")) {
            return R.drawable.ic_fog;
        }
        return R.drawable.ic_layers;
    }
}

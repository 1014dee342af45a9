/*
 * Callback for a radar layer picked from the menu, implemented by RadarActivity.
 */
package mody.weather.rain.cloud.radar.live.radar;

import mody.weather.rain.cloud.radar.live.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}

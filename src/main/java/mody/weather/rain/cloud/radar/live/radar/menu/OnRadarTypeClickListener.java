/*
 * Callback through which a radar menu tile reports the RadarType the user tapped.
 */
package mody.weather.rain.cloud.radar.live.radar.menu;

import mody.weather.rain.cloud.radar.live.models.radar.RadarType;

public interface OnRadarTypeClickListener {
    void onTypeSelected(RadarType type);
}

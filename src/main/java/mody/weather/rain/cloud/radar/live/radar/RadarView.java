/*
 * Calls that RadarPresenter makes on the radar screen, joined with the layer-pick callback from
 * RadarTypeListener so one object handles both.
 */
package mody.weather.rain.cloud.radar.live.radar;

import mody.weather.rain.cloud.radar.live.models.AppSettings;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.mvp.BaseView;

public interface RadarView extends BaseView, RadarTypeListener {
    void onAddressChanged(Address address);

    void setMapView(double latitude, double longitude);

    void onSettingsChanged(AppSettings settings);

}

/*
 * Supplies RadarView with unit settings and the location named at construction. start loads
 * settings first and then the address. The address is looked up by name and passed to the view,
 * and if one is found its latitude and longitude go to setMapView. Any exception during the lookup
 * is logged and leaves the map position unset.
 */
package mody.weather.rain.cloud.radar.live.radar;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.models.AppSettings;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.WindSpeed;
import mody.weather.rain.cloud.radar.live.mvp.Presenter;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public class RadarPresenter extends Presenter<RadarView> {

    private Context context;
    private AppSettings settings;
    private String addressName = "";
    private double latitude = 0.0, longitude = 0.0;
    private int windSpeedIndex = 0;
    private String temperatureUnit = "", windSpeedUnit = "";

    RadarPresenter(Context context, String addressName) {
        this.context = context;
        this.addressName = addressName;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    void start() {
        loadSettings();
        loadAddress();
    }

    private void loadAddress() {
        try {
            Address address = ApplicationModules.getAddressByName(context, addressName);
            getView().onAddressChanged(address);
            if (address != null) {
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();
                getView().setMapView(latitude, longitude);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void loadSettings() {
        if (WeatherUtils.isFahrenheit(context)) {
            // The temperature unit is F or C from the Fahrenheit setting; the wind unit falls back
            // to the Kmh value when none is saved.
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }

        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(temperatureUnit, windSpeedUnit);
        // The null check lets settings load when no view is attached.
        if (getView() != null)
            getView().onSettingsChanged(settings);
    }
}

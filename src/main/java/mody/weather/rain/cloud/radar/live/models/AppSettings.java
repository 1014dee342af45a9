package mody.weather.rain.cloud.radar.live.models;

/**
 * Units for the radar screen: temperature "F" or "C", wind speed a WindSpeed name.
 */
public class AppSettings {
    public final String temperatureUnit;
    public final String windSpeedUnit;

    public AppSettings(String temperatureUnit, String windSpeedUnit) {
        this.temperatureUnit = temperatureUnit;
        this.windSpeedUnit = windSpeedUnit;
    }
}

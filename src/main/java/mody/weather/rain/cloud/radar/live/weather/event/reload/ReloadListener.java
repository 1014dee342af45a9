package mody.weather.rain.cloud.radar.live.weather.event.reload;

/**
 * Told through AppConfig.TemperatureUnitListeners when the temperature unit has changed.
 */
public interface ReloadListener {

    void onTemperatureUnitChanged();
}

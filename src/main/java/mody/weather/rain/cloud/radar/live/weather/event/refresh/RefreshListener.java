package mody.weather.rain.cloud.radar.live.weather.event.refresh;

/**
 * Told through AppConfig.PrecipitationUnitListeners when the precipitation unit has changed.
 */
public interface RefreshListener {

    void onPrecipitationUnitChanged();
}

package mody.weather.rain.cloud.radar.live.weather.event.selection;

/**
 * Told through AppConfig.WindSpeedUnitListeners when the wind speed unit has changed.
 */
public interface SelectionListener {

    void onWindSpeedUnitChanged();
}

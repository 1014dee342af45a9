package mody.weather.rain.cloud.radar.live.weather.event.reset;

/**
 * Told through AppConfig.PressureUnitListeners when the pressure unit has changed.
 */
public interface ResetListener {

    void onPressureUnitChanged();
}

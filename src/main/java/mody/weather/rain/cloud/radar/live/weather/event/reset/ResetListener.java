package mody.weather.rain.cloud.radar.live.weather.event.reset;

/**
 * Told through AppConfig.WeatherResetTask when the pressure unit has changed.
 */
public interface ResetListener {

    void onReset();
}

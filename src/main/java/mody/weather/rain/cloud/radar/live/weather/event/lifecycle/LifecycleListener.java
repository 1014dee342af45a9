package mody.weather.rain.cloud.radar.live.weather.event.lifecycle;

/**
 * Told through AppConfig.TimeDisplayListeners about the shown time: a change of the 12/24-hour
 * setting, a change of the date format, and the minute tick that redraws a clock.
 */
public interface LifecycleListener {

    void onTimeFormatChanged();

    void onDateFormatChanged();

    void updateClock();
}

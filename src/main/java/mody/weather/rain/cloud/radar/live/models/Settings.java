package mody.weather.rain.cloud.radar.live.models;

/**
 * The first-run choices, saved as JSON.
 */
public class Settings {
    public boolean isTemperatureF;
    public boolean isTimeFormat12;
    public boolean isLockScreen;
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
}

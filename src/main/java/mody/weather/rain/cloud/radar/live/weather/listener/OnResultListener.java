package mody.weather.rain.cloud.radar.live.weather.listener;

/**
 * Reports the new state of a switch, e.g. the lock screen, and which screen changed it
 * ("LOCK_HOME", "LOCK_SETTINGS").
 */
public interface OnResultListener {

    void onResult(boolean enabled, String type);
}

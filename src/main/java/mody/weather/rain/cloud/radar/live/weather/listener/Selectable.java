package mody.weather.rain.cloud.radar.live.weather.listener;

/**
 * Marks the owner of an hourly list (a home page or the lock screen) that its adapter is given.
 */
public interface Selectable {
}

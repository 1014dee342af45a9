/*
 * Constants carry no data, so listeners tell them apart by identity alone.
 */
package mody.weather.rain.cloud.radar.live.models;

/**
 * Posted on the EventBus.
 */
public enum Event {
    DARK_BACKGROUND_ENABLE,
    OPEN_NAV_MENU,
    CHECK_AUTO_START_MANAGER,
    WEATHER_NEWS_STATUS_CHANGED,
    CURRENT_ADDRESS_CHANGED
}

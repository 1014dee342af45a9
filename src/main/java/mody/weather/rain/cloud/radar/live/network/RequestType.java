package mody.weather.rain.cloud.radar.live.network;

/**
 * What a request was for; callbacks get it back. toString() also goes into request tags.
 */
public enum RequestType {
    WEATHER_REQUEST,
    WEATHER_REQUEST_HOURLY,
    LOCATION_REQUEST,
    CURRENT_LOCATION_IP,
    ADDRESS_DETAILS,
    NOTIFI_WEATHER,
    NOTIFI_TEMP_WEATHER
}

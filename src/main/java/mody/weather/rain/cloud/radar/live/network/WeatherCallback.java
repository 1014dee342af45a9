package mody.weather.rain.cloud.radar.live.network;

/**
 * extra carries what the caller passed along with the request (a location key, a query, a time).
 */
public interface WeatherCallback {
    void onSuccess(RequestType requestType, String response, String extra);

    void onError(RequestType requestType, int code, String message);
}

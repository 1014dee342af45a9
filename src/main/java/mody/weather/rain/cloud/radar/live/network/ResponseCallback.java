/*
 * One callback for a request result: a success flag plus the response object.
 */
package mody.weather.rain.cloud.radar.live.network;

public interface ResponseCallback {
    void onResponse(boolean isSuccess, Object object);
}

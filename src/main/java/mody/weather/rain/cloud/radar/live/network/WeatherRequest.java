/*
 * Sends forecast requests and time-specific hourly requests, and reports each answer to one
 * WeatherCallback tagged with requestType or hourlyRequestType. Each send sets a pending flag,
 * tags the request and posts a ten-second timeout on its own Handler. The response clears the
 * flag, and the timeout cancels the tagged request and reports an error only while the flag is
 * still set. getWeatherData and getWeatherDataIfStale skip the network when the last update is
 * recent. Every refusal, timeout and rejected answer arrives as onError with the code -101 and an
 * empty message.
 */
package mody.weather.rain.cloud.radar.live.network;

import android.os.Handler;
import android.util.Log;

import com.utility.DebugLog;

import mody.weather.rain.cloud.radar.live.BaseApplication;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public class WeatherRequest {
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;
    private WeatherCallback listener;
    /**
     * Both pending flags are read by the timeouts; hourlyPending also makes new forecast and
     * hourly sends fail at once while it is set.
     */
    private boolean weatherPending = false;
    private boolean hourlyPending = false;
    /**
     * Passed back unchanged as the third argument of forecast successes, letting the answer be
     * matched to a location.
     */
    private String locationKey = "";
    /**
     * Volley's cancelAll matches tags by identity, so each timeout cancels with the very String
     * its request was tagged with.
     */
    private String weatherTag;
    private String hourlyTag;
    private Handler weatherHandler = new Handler();
    private Handler hourlyHandler = new Handler();

    public WeatherRequest(WeatherCallback listener) {
        this.listener = listener;
    }

    /**
     * Overrides only the forecast type; hourly answers keep WEATHER_REQUEST_HOURLY.
     */
    public WeatherRequest(RequestType type, WeatherCallback listener) {
        this.listener = listener;
        this.requestType = type;
    }

    public void setLocationKey(String locationKey) {
        this.locationKey = locationKey;
    }


    /**
     * weatherTimeout reports only while this flag is true; requestWeather sets it and the response
     * clears it.
     */
    public void setWeatherPending(boolean weatherPending) {
        this.weatherPending = weatherPending;
    }

    /**
     * Math.abs makes a future timestamp count as recent too. Example: an update 10 minutes old
     * gives 600000 ms, below 900000, so onError is sent and nothing goes out; a value of 0 or less
     * always requests.
     */
    public void getWeatherData(double lat, double lon, long lastUpdatedWeatherTime) {
        DebugLog.loge("getWeatherData");
        if (lastUpdatedWeatherTime > 0) {
            if ((Math.abs(System.currentTimeMillis() - lastUpdatedWeatherTime) < 15 * 60 * 1000)) {
                Log.d(this.getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: \nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss")
                        + "\nUpdated Time: " + WeatherUtils.formatTime(lastUpdatedWeatherTime, "HH:mm:ss"));
                if (listener != null) {
                    listener.onError(requestType, -101, "");
                }
                return;
            }
        }
        requestWeather(lat, lon);
    }

    /**
     * Same check as getWeatherData with a 30-minute window of 1800000 ms: an update 20 minutes old
     * is refused here but would pass getWeatherData.
     */
    public void getWeatherDataIfStale(double lat, double lon, long lastUpdatedWeatherTime) {
        if (lastUpdatedWeatherTime > 0) {
            if ((Math.abs(System.currentTimeMillis() - lastUpdatedWeatherTime) < 30 * 60 * 1000)) {
                Log.e(this.getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: \nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss")
                        + "\nUpdated Time: " + WeatherUtils.formatTime(lastUpdatedWeatherTime, "HH:mm:ss"));
                if (listener != null) {
                    listener.onError(requestType, -101, "");
                }
                return;
            }
        }
        requestWeather(lat, lon);
    }

    private void requestWeather(double lat, double lon) {
        // Refused with onError while an hourly request is pending.
        if (hourlyPending) {
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
            return;
        }
        weatherPending = true;
        // Built from requestType, so forecast and hourly requests carry different tags and each
        // timeout cancels only its own kind.
        weatherTag = "GET_WEATHER_DATA" + requestType.toString();
        new RequestSender().sendRequest(UrlBuilder.forecastUrl(lat, lon), weatherTag, true,
                (isOk, data) -> onWeatherResponse(isOk, data));
        // The removeCallbacks below drops a timer left by an earlier send, so only the newest
        // ten-second window is live.
        if (weatherHandler == null) {
            weatherHandler = new Handler();
        }
        // Cancel the request if no answer arrives within 10 seconds
        weatherHandler.removeCallbacks(weatherTimeout);
        weatherHandler.postDelayed(weatherTimeout, 10000);
    }

    private void onWeatherResponse(boolean isOK, Object data) {
        weatherPending = false;
        if (isOK) {
            String response = String.valueOf(data);
            // A reply counts as a forecast only if it is non-empty and contains both "timezone"
            // and "hourly"; otherwise, or when isOK is false, onError follows.
            if (response != null && !response.isEmpty()
                    && response.contains("timezone")
                    && response.contains("hourly")) {
                if (listener != null) {
                    listener.onSuccess(requestType, response, locationKey);
                }
                return;
            }
        }
        if (listener != null) {
            listener.onError(requestType, -101, "");
        }
    }


    /**
     * time goes to UrlBuilder.forecastTimeUrl and is echoed back on success; a second call before
     * the answer fails at once with onError.
     */
    public void requestHourlyWeather(double lat, double lon, long time) {
        if (hourlyPending) {
            if (listener != null) {
                listener.onError(hourlyRequestType, -101, "");
            }
            return;
        }
        hourlyPending = true;
        hourlyTag = "GET_WEATHER_DATA" + hourlyRequestType.toString();
        new RequestSender().sendRequest(UrlBuilder.forecastTimeUrl(lat, lon, time), hourlyTag, true,
                (isOk, data) -> onHourlyWeatherResponse(time, isOk, data));
        if (hourlyHandler == null) {
            hourlyHandler = new Handler();
        }
        // Cancel the request if no answer arrives within 10 seconds
        hourlyHandler.removeCallbacks(hourlyTimeout);
        hourlyHandler.postDelayed(hourlyTimeout, 10000);
    }

    private void onHourlyWeatherResponse(long time, boolean isOK, Object data) {
        hourlyPending = false;
        if (isOK) {
            String response = String.valueOf(data);
            if (response != null && !response.isEmpty()
                    && response.contains("timezone")
                    && response.contains("hourly")) {
                if (listener != null) {
                    // The third argument carries the requested time in seconds as text, so callers
                    // can match the answer to the request; forecast answers pass locationKey instead.
                    listener.onSuccess(hourlyRequestType, response, String.valueOf(time));
                }
                return;
            }
        }

        if (listener != null) {
            listener.onError(hourlyRequestType, -101, "");
        }
    }

    /**
     * Reports only while weatherPending is still set, so after onWeatherResponse has run, this
     * timer does nothing when it fires.
     */
    Runnable weatherTimeout = new Runnable() {
        @Override
        public void run() {
            if (weatherPending) {
                DebugLog.loge("Cancel get weather data");
                BaseApplication.getInstance().getRequestQueue().cancelAll(weatherTag);
                if (listener != null) {
                    listener.onError(requestType, -101, "");
                }
            }
        }
    };

    Runnable hourlyTimeout = new Runnable() {
        @Override
        public void run() {
            if (hourlyPending) {
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().getRequestQueue().cancelAll(hourlyTag);
                if (listener != null) {
                    listener.onError(hourlyRequestType, -101, "");
                }
            }
        }
    };
}

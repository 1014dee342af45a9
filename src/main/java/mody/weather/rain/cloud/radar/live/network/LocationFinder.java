/*
 * Finds the current location by IP in two steps. The lookup needs a stored API key, so an empty
 * key first triggers one key request, whose answer is saved before detectLocation runs again. Each
 * step arms a ten-second Handler timeout that cancels its tagged request in the shared request
 * queue and reports failure. Each response clears the flag its timeout checks and removes both
 * timeouts. Results and failures reach the WeatherCallback with locationType, and failures carry
 * the code -101. The Handler belongs to the thread that builds this object, so timeouts run there.
 */
package mody.weather.rain.cloud.radar.live.network;

import android.content.Context;
import android.os.Handler;

import com.utility.DebugLog;

import mody.weather.rain.cloud.radar.live.BaseApplication;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;

public class LocationFinder {
    private WeatherCallback listener;
    private Handler handler;
    /**
     * Set once the key has been asked for, so each instance requests a key at most once; after
     * that detectLocation goes ahead even if the stored key is still empty.
     */
    private boolean keyRequested = false;
    private RequestType locationType = RequestType.CURRENT_LOCATION_IP;
    private volatile boolean locating = false;
    /**
     * keyReady and networkReady are false only while their request is in flight, and the timeouts
     * act only then, so a timeout firing after the answer reports nothing.
     */
    private volatile boolean keyReady = true;
    private volatile boolean networkReady = true;
    /**
     * Shared by both timeouts: 10000 ms, so each step fails after ten seconds without an answer.
     */
    private static int timeoutMs = 10000;

    public LocationFinder(WeatherCallback listener) {
        this.listener = listener;
        handler = new Handler();
    }

    public boolean isLocating() {
        return locating;
    }

    public void detectLocation(Context context) {
        if (context == null)
            return;

        String key = PreferenceHelper.getApiKeyFindLocation(context);
        // Fetch the API key once before looking up the location
        if (key.isEmpty() && !keyRequested) {
            requestApiKey(context);
            return;
        }

        DebugLog.loge("getAddressFromNetwork");
        networkReady = false;
        locating = true;
        new RequestSender().sendRequestWithContext(context, UrlBuilder.ipLookupUrl(key), "GET_ADDRESS_FROM_NETWORK", true,
                (isOk, object) -> {
                    locating = false;
                    networkReady = true;
                    handler.removeCallbacks(networkTimeout);
                    handler.removeCallbacks(keyTimeout);
                    // The body must contain "country_code"; any other body, even with isOk true,
                    // is reported as a failure.
                    if (isOk && String.valueOf(object).contains("country_code")) {
                        listener.onSuccess(locationType, String.valueOf(object), "");
                    } else {
                        if (listener != null) {
                            listener.onError(locationType, -101, "Detect current location failed.");
                        }
                    }
                });
        try {
            // Removing both timeouts first keeps only one pending, so a repeated call restarts the
            // ten-second window instead of stacking timers.
            handler.removeCallbacks(networkTimeout);
            handler.removeCallbacks(keyTimeout);
            handler.postDelayed(networkTimeout, timeoutMs);
        } catch (Exception e) {
        }
    }

    Runnable networkTimeout = new Runnable() {
        @Override
        public void run() {
            if (!networkReady) {
                locating = false;
                DebugLog.loge("Cancel get location from network");
                // The tag must equal the one passed in detectLocation, or the pending request is
                // not cancelled.
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                if (listener != null) {
                    listener.onError(locationType, -101, "Detect current location failed.");
                }
            }
        }
    };

    Runnable keyTimeout = new Runnable() {
        @Override
        public void run() {
            if (!keyReady) {
                locating = false;
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                if (listener != null) {
                    listener.onError(locationType, -101, "Detect current location failed.");
                }
            }
        }
    };

    private void requestApiKey(Context context) {
        keyRequested = true;
        keyReady = false;
        locating = true;
        new RequestSender().sendRequest(UrlBuilder.ipLocationUrl(), "REQUEST_TAG_GET_KEY", true,
                (isOk, object) -> {
                    keyReady = true;
                    handler.removeCallbacks(networkTimeout);
                    handler.removeCallbacks(keyTimeout);
                    if (isOk) {
                        String apiKey = String.valueOf(object);
                        DebugLog.loge("apiKey received");
                        // A text that is empty or contains "com.android.volley" or "Exception" is
                        // treated as a failed answer, not a key.
                        if (!apiKey.isEmpty() && !apiKey.contains("com.android.volley") && !apiKey.contains("Exception")) {
                            // Writes only when the key differs from the stored one; detectLocation
                            // then reads it back from preferences.
                            if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                                PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                            }
                            detectLocation(context);
                        } else {
                            if (listener != null) {
                                locating = false;
                                listener.onError(locationType, -101, "Detect current location failed.");
                            }
                        }
                    } else {
                        locating = false;
                        if (listener != null) {
                            listener.onError(locationType, -101, "Detect current location failed.");
                        }
                    }
                });
        try {
            handler.removeCallbacks(networkTimeout);
            handler.removeCallbacks(keyTimeout);
            handler.postDelayed(keyTimeout, timeoutMs);
        } catch (Exception e) {
        }
    }
}

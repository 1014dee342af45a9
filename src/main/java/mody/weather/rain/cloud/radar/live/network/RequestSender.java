package mody.weather.rain.cloud.radar.live.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import mody.weather.rain.cloud.radar.live.BaseApplication;

/**
 * Sends GET requests as Volley StringRequests through the application's queue, answering on the
 * main thread. The tag reaches Request.setTag as the caller's own object, because
 * RequestQueue.cancelAll(tag) matches tags by identity. shouldCache is Volley's cache flag.
 */
public class RequestSender {

    /**
     * Delivers (true, body) or (false, the VolleyError).
     */
    public void sendRequest(String url, String tag, boolean shouldCache, ResponseCallback callback) {
        send(url, tag, shouldCache, response -> {
            if (callback != null) callback.onResponse(true, response);
        }, error -> {
            if (callback != null) callback.onResponse(false, error);
        });
    }

    /**
     * Same as sendRequest; the request goes through the application's queue whatever the context.
     */
    public void sendRequestWithContext(Context context, String url, String tag, boolean shouldCache,
                                       ResponseCallback callback) {
        sendRequest(url, tag, shouldCache, callback);
    }

    /**
     * A body goes to listener.onSuccess(type, body, extra); a failure to listener.onErrorResponse.
     */
    public <L extends WeatherCallback & Response.ErrorListener> void sendTaggedRequest(
            String url, String tag, boolean shouldCache, L listener, RequestType type, String extra) {
        send(url, tag, shouldCache, response -> listener.onSuccess(type, response, extra), listener);
    }

    public <L extends WeatherCallback & Response.ErrorListener> void sendTypedRequest(
            String url, String tag, boolean shouldCache, L listener, RequestType type) {
        sendTaggedRequest(url, tag, shouldCache, listener, type, "");
    }

    private void send(String url, String tag, boolean shouldCache, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        request.setShouldCache(shouldCache);
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }
}

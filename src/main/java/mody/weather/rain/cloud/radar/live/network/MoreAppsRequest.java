/*
 * Fetches the more-apps list, saves it through AppIntents and hands the text to MoreAppsCallback.
 * The loading flag decides a race between the response and a ten-second Handler delay: whichever
 * comes first decides what the callback gets. After a failure, a parse error or the timeout, the
 * callback receives an empty string.
 */
package mody.weather.rain.cloud.radar.live.network;

import android.content.Context;
import android.os.Handler;

import com.utility.DebugLog;

import org.json.JSONObject;

import mody.weather.rain.cloud.radar.live.util.AppIntents;

public class MoreAppsRequest implements ResponseCallback {
    private final Context context;
    private MoreAppsCallback callback;
    private volatile boolean loading = false;
    private Handler handler = new Handler();

    public interface MoreAppsCallback {
        void onGetMoreAppSuccess(String apps);
    }

    public MoreAppsRequest(Context context, MoreAppsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void requestMoreApps() {
        if (context == null) return;

        // Once a response clears this flag, the delayed task posted below does nothing when it
        // fires.
        loading = true;
        // Deliver an empty result if the request takes longer than 10 seconds
        handler.postDelayed(() -> deliverEmptyResult(), 10000);
        new RequestSender().sendRequestWithContext(context, UrlBuilder.moreAppsUrl("mody.weather.rain.cloud.radar.live"),
                "mody.weather.rain.cloud.radar.liveMORE_APPS_API", false, this);
    }

    private void deliverEmptyResult() {
        if (loading) {
            loading = false;
            if (callback != null) {
                callback.onGetMoreAppSuccess("");
                // Dropping the callback means a response after the timeout still saves the apps
                // but no longer calls back, so the caller hears only once.
                callback = null;
            }
        }
    }

    @Override
    public void onResponse(boolean isOk, Object object) {
        loading = false;
        if (context == null) return;
        if (isOk) {
            try {
                String result = String.valueOf(object);
                JSONObject jsonObject = new JSONObject(result);
                // getString throws when the body is not JSON or lacks "moreapp", and the catch
                // then reports an empty string.
                String apps = jsonObject.getString("moreapp");
                DebugLog.loge(apps);
                AppIntents.saveMoreAppsInfo(context, apps);
                if (callback != null) {
                    callback.onGetMoreAppSuccess(apps);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
                if (callback != null) {
                    callback.onGetMoreAppSuccess("");
                }
            }
        } else {
            DebugLog.loge(object);
            if (callback != null) {
                callback.onGetMoreAppSuccess("");
            }
        }
    }
}

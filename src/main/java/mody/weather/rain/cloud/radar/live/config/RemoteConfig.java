/*
 * Wraps Firebase Remote Config in a singleton created on first getInstance call, which the rest of
 * the app reads flags from. fetchRemoteConfig sets up Firebase on first use and starts an
 * asynchronous fetch. onFetchComplete then activates the fetched values and copies wtnews_random
 * into SharedPreference. Until Firebase is set up, isCuebiqEnabled returns false and
 * getMustShowGdprValue returns 0, so these getters only reflect remote values after a fetch has
 * been started and has completed.
 */
package mody.weather.rain.cloud.radar.live.config;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import mody.weather.rain.cloud.radar.live.BaseApplication;
import mody.weather.rain.cloud.radar.live.R;

public class RemoteConfig {

    private static RemoteConfig instance;

    public static RemoteConfig getInstance() {
        if (instance == null)
            instance = new RemoteConfig();
        return instance;
    }

    private FirebaseRemoteConfig firebaseConfig;

    /**
     * Returns false if any step throws, and fetchRemoteConfig then returns without fetching.
     */
    private boolean initFirebase(Context context) {
        try {
            FirebaseApp.initializeApp(context.getApplicationContext());
            firebaseConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
            firebaseConfig.setConfigSettings(configSettings);
            firebaseConfig.setDefaults(R.xml.remote_config_defaults);
            return true;
        } catch (Exception ignored) {
            DebugLog.loge(ignored);
        }
        return false;
    }

    public void fetchRemoteConfig(final Context context) {
        // Setup runs only while firebaseConfig is still null, so once it is set, later calls go
        // straight to fetching.
        if (firebaseConfig == null && !initFirebase(context)) {
            return;
        }
        // Expiry is in seconds, so cached values up to an hour old are reused.
        long cacheExpiration = 3600;

        // Expiry drops from 3600 to 0 when this settings check or BaseApplication.debugMode is true.
        if (firebaseConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() || BaseApplication.debugMode) {
            cacheExpiration = 0;
        }

        DebugLog.loge("Before Fetch Remote Data" + "\nisEnableCubiqSDK: " + isCuebiqEnabled()
                + "\nMustShowGDPRComplianceValue: " + getMustShowGdprValue());

        // The listener runs later, so the values logged just before this call are the ones from
        // before this fetch.
        firebaseConfig.fetch(cacheExpiration)
                .addOnCompleteListener(task -> onFetchComplete(context, task));
    }

    private void onFetchComplete(Context context, Task task) {
        // Values are read only after activateFetched() is called on the config. wtnews_random is copied into
        // SharedPreference so isWtnewsRandom works without the config.
        if (task.isSuccessful()) {
            if (firebaseConfig != null)
                firebaseConfig.activateFetched();
            DebugLog.loge("Fetch Succeeded" + "\nisEnableCubiqSDK: " + isCuebiqEnabled()
                    + "\nMustShowGDPRComplianceValue: " + getMustShowGdprValue());
            SharedPreference.setLong(context, "wtnews_random", firebaseConfig.getLong("wtnews_random"));
        } else {
            DebugLog.loge("Fetch Failed");
        }
    }

    public boolean isWtnewsRandom(Context context) {
        // Anything other than 1 reads as false, including the default 0 when nothing was saved.
        return SharedPreference.getLong(context, "wtnews_random", (long) 0) == 1L;
    }

    public boolean isCuebiqEnabled() {
        return firebaseConfig != null && firebaseConfig.getLong("enable_cuebiq_sdk_wf") == 1L;
    }

    public long getMustShowGdprValue() {
        return firebaseConfig != null ? firebaseConfig.getLong("must_show_GDPR_compliance") : 0;//Returns 0 as default;
    }
}

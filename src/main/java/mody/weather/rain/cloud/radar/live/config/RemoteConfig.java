package mody.weather.rain.cloud.radar.live.config;

import android.content.Context;

import com.google.android.gms.d.g;
import com.google.firebase.b_2;
import com.google.firebase.e.a_2;
import com.google.firebase.e.f;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import mody.weather.rain.cloud.radar.live.App;
import mody.weather.rain.cloud.radar.live.R;

public class RemoteConfig {

    private static RemoteConfig instance;

    /**
     * Created lazily on the first call.
     */
    public static RemoteConfig getInstance() {
        if (instance == null)
            instance = new RemoteConfig();
        return instance;
    }

    private a_2 firebaseConfig;

    private boolean initFirebase(Context context) {
        try {
            b_2.a(context.getApplicationContext());
            firebaseConfig = a_2.a();
            f configSettings = new f.a_2().a(false).a();
            firebaseConfig.a(configSettings);
            firebaseConfig.a(R.xml.remote_config_defaults);
            return true;
        } catch (Exception ignored) {
            DebugLog.loge(ignored);
        }
        return false;
    }

    public void fetchRemoteConfig(final Context context) {
        // Setup runs at most once when it succeeds. After a failure it is retried on the next
        // call.
        if (firebaseConfig == null && !initFirebase(context)) {
            return;
        }
        long cacheExpiration = 3600;

        // Expiry drops from 3600 to 0 when this settings check or App.debugMode is true.
        if (firebaseConfig.c().a().a() || App.debugMode) {
            cacheExpiration = 0;
        }

        DebugLog.loge("Before Fetch Remote Data" + "\nisEnableCubiqSDK: " + isCuebiqEnabled()
                + "\nMustShowGDPRComplianceValue: " + getMustShowGdprValue());

        firebaseConfig.a(cacheExpiration)
                .a(task -> onFetchComplete(context, task));
    }

    private void onFetchComplete(Context context, g task) {
        // Values are read only after b() is called on the config. wtnews_random is copied into
        // SharedPreference so isWtnewsRandom works without the config.
        if (task.b()) {
            if (firebaseConfig != null)
                firebaseConfig.b();
            DebugLog.loge("Fetch Succeeded" + "\nisEnableCubiqSDK: " + isCuebiqEnabled()
                    + "\nMustShowGDPRComplianceValue: " + getMustShowGdprValue());
            SharedPreference.setLong(context, "wtnews_random", firebaseConfig.a("wtnews_random"));
        } else {
            DebugLog.loge("Fetch Failed");
        }
    }

    public boolean isWtnewsRandom(Context context) {
        // A missing key reads as 0, so this is false until a fetch stores exactly 1.
        return SharedPreference.getLong(context, "wtnews_random", (long) 0) == 1L;
    }

    public boolean isCuebiqEnabled() {
        // False while the config is not initialised.
        return firebaseConfig != null && firebaseConfig.a("enable_cuebiq_sdk_wf") == 1L;
    }

    public long getMustShowGdprValue() {
        return firebaseConfig != null ? firebaseConfig.a("must_show_GDPR_compliance") : 0;//Returns 0 as default;
    }
}

/*
 * Applies the Cuebiq SDK's GDPR step for an activity from two RemoteConfig values, doing nothing
 * while the SDK flag reads off.
 */
package mody.weather.rain.cloud.radar.live.config;

import android.app.Activity;

import com.cuebiq.cuebiqsdk.CuebiqSDK;
import com.utility.DebugLog;

public class CuebiqConsent {

    public static void applyGdprConsent(Activity activity) {

        DebugLog.loge("\nisEnableCubiqSDK: " + RemoteConfig.getInstance().isCuebiqEnabled()
                + "\nMustShowGDPRComplianceValue: " + RemoteConfig.getInstance().getMustShowGdprValue());

        if (!RemoteConfig.getInstance().isCuebiqEnabled()) {
            return;
        }

        // A value of 1 starts the SDK's compliance flow and 0 records consent; any other value
        // does nothing.
        if (RemoteConfig.getInstance().getMustShowGdprValue() == 1) {
            CuebiqSDK.initGDPRCompliance(activity, "Cuebiq GDPR Compliance", 112);
        } else if (RemoteConfig.getInstance().getMustShowGdprValue() == 0) {
            CuebiqSDK.userGaveGDPRConsent(activity);
        }
    }
}

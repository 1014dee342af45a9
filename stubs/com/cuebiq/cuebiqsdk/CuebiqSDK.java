/*
 * Stand-in for the Cuebiq SDK (not served here): its GDPR calls do nothing. No consent flow is
 * shown, no consent is recorded and nothing is collected or sent.
 */
package com.cuebiq.cuebiqsdk;

import android.app.Activity;

public final class CuebiqSDK {

    private CuebiqSDK() {
    }

    public static void initGDPRCompliance(Activity activity, String title, int requestCode) {
    }

    public static void userGaveGDPRConsent(Activity activity) {
    }
}

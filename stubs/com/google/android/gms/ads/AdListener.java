/*
 * Stand-in for Google Mobile Ads' AdListener (not served here): the callbacks of an ad view or
 * interstitial. Under these stand-ins only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}

package mody.weather.rain.cloud.radar.live.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Ads are created and loaded only through these methods. Each created ad starts loading at once
 * and reports to the given listener.
 */
public class AdHelper {

    public static AdRequest buildAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    public static AdView createBannerAd(Context context, String unitId, AdListener listener) {
        return createAdView(context, unitId, AdSize.BANNER, listener);
    }

    /**
     * A medium rectangle, used for the home page and the exit dialog.
     */
    public static AdView createMediumRectangleAd(Context context, String unitId, AdListener listener) {
        return createAdView(context, unitId, AdSize.MEDIUM_RECTANGLE, listener);
    }

    public static InterstitialAd createInterstitialAd(Context context, String unitId, AdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(buildAdRequest(context));
        return interstitialAd;
    }

    /**
     * Moves the ad view into the container and makes it visible. The view is first removed from
     * the layout that holds it, since one ad view is shared by several screens. Does nothing when
     * either is null.
     */
    public static void attachAdView(ViewGroup container, AdView adView) {
        if (container == null || adView == null) {
            return;
        }
        if (adView.getParent() != container) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        }
        adView.setVisibility(View.VISIBLE);
    }

    private static AdView createAdView(Context context, String unitId, AdSize adSize, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(unitId);
        adView.setAdListener(listener);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }
}

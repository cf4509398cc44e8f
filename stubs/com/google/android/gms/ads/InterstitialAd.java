// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not served by Maven Central; no ad network here).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An interstitial with no ad network: a load fails unless a test called setNextLoadSucceeds(true).
 * Listener calls are posted on the main looper.
 */
public class InterstitialAd {
    private static boolean nextLoadSucceeds;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** For tests only: whether the next loadAd succeeds. */
    public static void setNextLoadSucceeds(boolean succeeds) {
        nextLoadSucceeds = succeeds;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        boolean succeeds = nextLoadSucceeds;
        nextLoadSucceeds = false;
        main.post(() -> {
            loaded = succeeds;
            if (succeeds) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(new LoadAdError(0, "No ad network for " + adUnitId));
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Nothing is displayed; the listener is told the ad was closed. */
    public void show() {
        main.post(listener::onAdClosed);
    }
}

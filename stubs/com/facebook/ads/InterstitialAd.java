// Stand-in for Audience Network's InterstitialAd (audience-network-sdk is not served by Maven Central; no ad network here).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An interstitial with no ad network: a load fails unless a test called setNextLoadSucceeds(true).
 * Listener calls are posted on the main looper.
 */
public class InterstitialAd implements Ad {
    private static boolean nextLoadSucceeds;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** For tests only: whether the next loadAd succeeds. */
    public static void setNextLoadSucceeds(boolean succeeds) {
        nextLoadSucceeds = succeeds;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        boolean succeeds = nextLoadSucceeds;
        nextLoadSucceeds = false;
        main.post(() -> {
            loaded = succeeds;
            if (succeeds) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError("No ad network for " + placementId));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    /** Nothing is displayed; the listener is told it was displayed, then dismissed. */
    public void show() {
        main.post(() -> {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        });
    }

    /** Drops the ad and any listener call not yet made. */
    public void destroy() {
        loaded = false;
        main.removeCallbacksAndMessages(null);
    }

    public static class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static class LoadConfig {
        private final InterstitialAdListener listener;

        private LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}

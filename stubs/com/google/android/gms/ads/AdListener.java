// Stand-in for Google Mobile Ads' AdListener (play-services-ads is not served by Maven Central).
package com.google.android.gms.ads;

/**
 * Ad listener with empty callbacks for subclasses to override.
 */
public abstract class AdListener {
    /** The ad was closed. */
    public void onAdClosed() {
    }

    /** The ad failed to load. */
    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** The ad loaded. */
    public void onAdLoaded() {
    }

    /** The ad was clicked. */
    public void onAdClicked() {
    }
}

// Stand-in for Audience Network's InterstitialAdListener (audience-network-sdk is not served by Maven Central).
package com.facebook.ads;

/**
 * Callbacks of an interstitial's load and display.
 */
public interface InterstitialAdListener {
    void onAdClicked(Ad ad);

    void onAdLoaded(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);
}

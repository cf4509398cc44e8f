package app.ads.interstitial;

/**
 * Told by the ad listeners whether the splash interstitial loaded.
 */
public interface AdCallback {
    void onFail();

    void onLoad();
}

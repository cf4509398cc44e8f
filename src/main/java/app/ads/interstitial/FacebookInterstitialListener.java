/*
 * Does the same job as the AdMob listener, for the Facebook Audience Network interstitial. Load
 * and error events go to the AdCallbackImpl. Dismissing the shown ad hands the callback's activity
 * to FlashActivity.proceedToMain. Click, impression and display events are ignored.
 */
package app.ads.interstitial;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import com.orhanobut.logger.Logger;

import info.galvidor.luckycat.eightball.FlashActivity;
import info.galvidor.luckycat.eightball.FlashActivity.AdCallbackImpl;

public class FacebookInterstitialListener implements InterstitialAdListener {
    /**
     * Cast to AdCallbackImpl in each handler that reads it, so it must be that type or null. When
     * it is null, only the error log still runs.
     */
    public AdCallback callback;

    public FacebookInterstitialListener(AdCallback adCallback) {
        this.callback = adCallback;
    }

    @Override // com.facebook.ads.InterstitialAdListener, com.facebook.ads.AdListener
    public void onAdClicked(Ad ad) {
    }

    @Override // com.facebook.ads.InterstitialAdListener, com.facebook.ads.AdListener
    public void onAdLoaded(Ad ad) {
        if (callback != null) {
            ((AdCallbackImpl) callback).onAdLoaded();
        }
    }

    @Override // com.facebook.ads.InterstitialAdListener
    public void onLoggingImpression(Ad ad) {
    }

    @Override // com.facebook.ads.InterstitialAdListener
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override // com.facebook.ads.InterstitialAdListener
    public void onInterstitialDismissed(Ad ad) {
        // The flow moves on only when the ad is dismissed, not when it is displayed, so nothing
        // proceeds until the user closes the ad.
        if (callback != null) {
            Logger.i("InterstitialAd is closed");
            FlashActivity.proceedToMain(((AdCallbackImpl) callback).getActivity());
        }
    }

    @Override // com.facebook.ads.InterstitialAdListener, com.facebook.ads.AdListener
    public void onError(Ad ad, AdError adError) {
        // The error is logged before the null check, so failures are recorded even when there is
        // no callback.
        Logger.e("Interstitial ad failed to load: " + adError.getErrorMessage());
        if (callback != null) {
            ((AdCallbackImpl) callback).onAdFailed();
        }
    }
}

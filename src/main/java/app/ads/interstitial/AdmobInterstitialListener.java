/*
 * Passes Google Mobile Ads interstitial events on to an AdCallback, which it casts to
 * FlashActivity.AdCallbackImpl. Load success and load failure are reported back to that callback.
 * When the ad is closed, the callback's activity is sent on with FlashActivity.proceedToMain.
 */
package app.ads.interstitial;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.orhanobut.logger.Logger;

import info.galvidor.luckycat.eightball.FlashActivity;
import info.galvidor.luckycat.eightball.FlashActivity.AdCallbackImpl;

public class AdmobInterstitialListener extends AdListener {
    /**
     * Every handler that reads this casts it to AdCallbackImpl, so it must be that type or null.
     * When it is null, each handler does nothing apart from the failure log.
     */
    public AdCallback callback;

    public AdmobInterstitialListener(AdCallback adCallback) {
        this.callback = adCallback;
    }

    @Override
    public void onAdClosed() {
        if (callback != null) {
            Logger.i("InterstitialAd is closed");
            FlashActivity.proceedToMain(((AdCallbackImpl) callback).getActivity());
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Logger.e("InterstitialAd failed to load:" + error);
        if (callback != null) {
            ((AdCallbackImpl) callback).onAdFailed();
        }
    }

    @Override
    public void onAdLoaded() {
        if (callback != null) {
            ((AdCallbackImpl) callback).onAdLoaded();
        }
    }

    @Override
    public void onAdClicked() {
    }
}

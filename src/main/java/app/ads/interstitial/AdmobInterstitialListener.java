package app.ads.interstitial;

import c.d.b.c.a.c_2;
import c.d.b.c.a.l;
import com.orhanobut.logger.Logger;

import info.galvidor.luckycat.eightball.FlashActivity;
import info.galvidor.luckycat.eightball.FlashActivity.AdCallbackImpl;

public class AdmobInterstitialListener extends c_2 {
    public AdCallback callback;

    public AdmobInterstitialListener(AdCallback adCallback) {
        this.callback = adCallback;
    }

    @Override
    public void a() {
        AdCallback adCallback = this.callback;
        if (adCallback != null) {
            AdCallbackImpl impl = (AdCallbackImpl)adCallback;
            Logger.i("InterstitialAd is closed");
            FlashActivity.proceedToMain(impl.getActivity());
        }
    }

    @Override
    public void c(l errorCode) {
        Logger.e("InterstitialAd failed to load:" + errorCode);
        AdCallback adCallback = this.callback;
        if (adCallback != null) {
            ((AdCallbackImpl)adCallback).onAdFailed();
        }
    }

    @Override
    public void f() {
        AdCallback adCallback = this.callback;
        if (adCallback != null) {
            ((AdCallbackImpl)adCallback).onAdLoaded();
        }
    }

    @Override
    public void p() {
        AdCallback adCallback = this.callback;
        if (adCallback != null) {
            AdCallbackImpl impl = (AdCallbackImpl)adCallback;
        }
    }
}

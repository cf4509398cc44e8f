/*
 * Splash screen that decides whether to show a full-screen ad before moving on to MainActivity. It
 * starts a Remote Config fetch, but reads ad_strategy and the delays from whatever values are
 * active when onCreate runs. Strategy 0 shows no ad, 1 uses AdMob, and any other value picks AdMob
 * or Audience Network from the vendor and load result stored in MMKV on the previous launch. The
 * chosen ad loads at once and is shown after a delay posted on one Handler. A missing or failed ad
 * leads to goToMain, which posts the start of MainActivity. onDestroy clears that Handler so no
 * delayed step runs after the activity is gone.
 */
package info.galvidor.luckycat.eightball;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import c.d.b.d.c0.AppData;

import com.facebook.ads.InterstitialAd;
import com.forkliu.aimmaster.R;
import com.google.android.gms.ads.AdRequest;
import com.orhanobut.logger.Logger;

import app.ball.RemoteConfigManager;
import app.ads.interstitial.AdCallback;
import app.ads.interstitial.AdmobInterstitialListener;
import app.ads.interstitial.FacebookInterstitialListener;

public class FlashActivity extends AppCompatActivity {

    public com.google.android.gms.ads.InterstitialAd admobInterstitial;
    public InterstitialAd fbInterstitial;
    public Handler handler;

    /**
     * Records the vendor chosen for this launch; the callback reads it to name its analytics
     * event.
     */
    public boolean useAdmob = true;

    /**
     * Saves each load result as ad_last_status, so strategy 2 on the next launch can move away
     * from a vendor that failed.
     */
    public AdCallback adCallback = new AdCallbackImpl() {
        @Override
        public void onFail() {

            Logger.e("InterstitialAd failed to load");

            AppData.store.encode("ad_last_status", false);

            AppData.logEvent(useAdmob? "ad_admob_fail":"ad_fb_fail");
        }

        @Override
        public void onLoad() {

            Logger.i("InterstitialAd is loaded");
            AppData.store.encode("ad_last_status", true);

            AppData.logEvent(useAdmob? "ad_admob_success":"ad_fb_success");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);

        handler = new Handler();

        RemoteConfigManager.getInstance().remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, RemoteConfigManager::onFetchComplete);

        // A negative remote value leaves 0, meaning no ad. Any value other than 0 and 1 takes the
        // strategy-2 branch.
        long ad_strategy = 0; //default no show ad
        long cfg_strategy = RemoteConfigManager.getInstance().remoteConfig.getLong("ad_strategy");
        if(cfg_strategy >= 0) ad_strategy = cfg_strategy;

        boolean ad_show = true;
        if(ad_strategy == 0){
            ad_show = false;
        }else { //ad_strategy 1,2: show ad only after enough app starts
            if (FLApp.shouldShowInterstitial(this)) {
                ad_show = true;
            }else{
                ad_show = false;
            }
        }

        if(ad_show){

            if(ad_strategy == 1) {

                Logger.i("[start]show ad strategy 1");

                useAdmob = true;

            }else{
                Logger.i("[start]show ad strategy 2");

                // Example: "admob" with status true keeps AdMob. If AdMob failed last time, or the
                // stored vendor is "fb", this launch uses Audience Network. Because that branch
                // then stores "fb", every later launch under strategy 2 stays with Audience
                // Network.
                String last_vendor = AppData.store.decodeString("ad_last_vendor", "admob");
                boolean last_status = AppData.getBool("ad_last_status", true);

                if (!last_vendor.equals("admob") || !last_status) {
                    useAdmob = false;
                } else {
                    useAdmob = true;
                }
            }

            if(useAdmob){

                Logger.i("[start]show admob ad");

                // The vendor is stored before loading, so the next launch sees it even if this
                // load fails.
                AppData.store.encode("ad_last_vendor", "admob");

                loadAdmobAd();

            }else{

                Logger.i("[start]show fb ad");
                AppData.store.encode("ad_last_vendor", "fb");

                // Instantiate an InterstitialAd object.
                String placementId = getString(R.string.fads_flash_id);
                fbInterstitial = new InterstitialAd(this, placementId);
                // Use the buildLoadAdConfig() method to set the ad listener
                fbInterstitial.loadAd(
                        fbInterstitial
                                .buildLoadAdConfig()
                                .withAdListener(new FacebookInterstitialListener(adCallback))
                                .build());

                // The show attempt runs after a fixed delay, not when loading finishes. An ad
                // still loading at that moment counts as a failure. A missing, zero or negative
                // remote value gives 5000 ms.
                long show_delay_time = RemoteConfigManager.getInstance().remoteConfig.getLong("flash_ad_delay_time");
                if(show_delay_time <= 0) show_delay_time = 5 * 1000;

                //show after the delay (5 seconds by default)
                handler.postDelayed(()->{

                    if(fbInterstitial != null && fbInterstitial.isAdLoaded()){

                        // An ad that loaded but has since been invalidated is not shown, and the
                        // user goes straight on to the main screen.
                        if(!fbInterstitial.isAdInvalidated()) {//check ad expired
                            AppData.logEvent("fb_show");
                            Logger.i("fb_show");
                            fbInterstitial.show();
                        }else{
                            AppData.logEvent("fb_load_invalidated_delay");
                            Logger.e("fb_load_invalidated_delay");

                            goToMain(); //ad load fail
                        }

                    }else{//ad load fail
                        AppData.logEvent("fb_load_fail_delay");
                        Logger.e("fb_load_fail_delay");
                        goToMain(); //ad load fail
                    }

                }, show_delay_time);

            }

        }else{
            Logger.i("[start]no show ad");
            goToMain(); //no ad: goto main
        }
    }

    /**
     * Runs from the delayed post in loadAdmobAd. It shows the ad only if loading has finished by
     * then; otherwise it goes on to the main screen.
     */
    public void showAdmobAd(){

        if(admobInterstitial != null && admobInterstitial.isLoaded()){

            AppData.logEvent("admob_show");
            Logger.i("admob_show");

            admobInterstitial.show();

        } else {

            AppData.logEvent("admob_load_fail_delay");
            Logger.e("admob_load_fail_delay");
            goToMain(); //ad load fail
        }
    }

    /**
     * Creates a new AdMob interstitial on each call and passes load results to adCallback. It then
     * schedules showAdmobAd after flash_ad_delay_time, or 5000 ms when that value is zero or
     * negative.
     */
    public final void loadAdmobAd(){

        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);

        // Set the ad unit ID and set the ad listener for the interstitial ad.
        String placementId = getString(R.string.gads_flash_id);
        admobInterstitial.setAdUnitId(placementId);

        admobInterstitial.setAdListener(new AdmobInterstitialListener(adCallback));
        // Create ad request.
        admobInterstitial.loadAd(new AdRequest.Builder().build());

        long show_delay_time = RemoteConfigManager.getInstance().remoteConfig.getLong("flash_ad_delay_time");
        if(show_delay_time <= 0) show_delay_time = 5 *1000;

        // Show the ad if it's ready, after the delay (5 seconds by default)
        handler.postDelayed(this::showAdmobAd, show_delay_time);
    }

    /**
     * The callback the ad listeners cast to: their load and failure reports reach onLoad and
     * onFail, and a closed ad leads from its activity to the main screen.
     */
    public abstract class AdCallbackImpl implements AdCallback {
        public void onAdLoaded() { onLoad(); }

        public void onAdFailed() { onFail(); }

        public FlashActivity getActivity() { return FlashActivity.this; }
    }

    @Override
    protected void onDestroy() {
        // Removing every pending post cancels any ad show or navigation still waiting, since each
        // of them refers to this activity. The Audience Network ad is released too.
        handler.removeCallbacksAndMessages(null);
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
        }
        super.onDestroy();
    }

    /**
     * Lets code that holds only a FlashActivity reference, such as the one
     * AdCallbackImpl.getActivity returns, start the move to the main screen.
     */
    public static void proceedToMain(FlashActivity activity) {
        activity.goToMain();
    }

    /**
     * The wait is 1 ms when shouldShowInterstitial is true, and otherwise flash_delay_time, or
     * 1500 ms when that is zero or negative. Example: on the 5th launch with the fallback limit of
     * 10, the splash waits 1500 ms; from the 11th launch the switch is almost immediate.
     */
    public final void goToMain(){

        long delay = 1;
        if(!FLApp.shouldShowInterstitial(this)) {
            delay = RemoteConfigManager.getInstance().remoteConfig.getLong("flash_delay_time");
            if (delay <= 0) delay = 1500;
        }

        // After 'delay' milliseconds, start the main Activity and remove this one from the back stack
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(FlashActivity.this, MainActivity.class);
                startActivity(mainIntent);
                // Finishing removes the splash from the back stack, so Back from the main screen
                // does not return to it.
                finish();
            }
        }, delay);
    }
}

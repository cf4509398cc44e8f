/*
 * Sets up the whole process before any activity runs. It publishes the application as a static
 * instance and registers a console log adapter and two file log adapters. It wires Firebase
 * analytics, an MMKV store and Remote Config into the shared holders AppData and
 * RemoteConfigManager, counts launches in SharedPreferences, and initialises the ad and aim
 * libraries. shouldShowInterstitial compares that launch count with a remote limit, so it depends
 * on onCreate having assigned the Remote Config instance first.
 */
package info.galvidor.luckycat.eightball;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import c.d.b.d.c0.AppData;

import common.logging.file.core.FileLogAppender;
import common.logging.file.core.FileLogConfig;
import common.logging.file.core.LogcatConfig;

import app.ball.RemoteConfigManager;
import app.util.DisplayUtil;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;
import com.forkliu.aimmaster.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.allalin.aimmaster.aimcore.AimCore;
import com.tencent.mmkv.MMKV;

public class FLApp extends MultiDexApplication {

    /**
     * Assigned first in onCreate; RequestScreenCaptureActivity uses it as an application Context.
     * volatile makes the write visible to other threads.
     */
    public static volatile FLApp instance;

    /**
     * Returns true only once the stored launch count exceeds the remote ad_max_start_count.
     * Example: with the fallback limit of 10, the 10th launch gives 10 > 10, which is false, and
     * the 11th gives 11 > 10, which is true. onCreate increments before any activity starts, so
     * the count already includes the current launch.
     */
    public static boolean shouldShowInterstitial(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        long count = pref.getInt("app_start_count", 0);

        RemoteConfigManager remoteCfg = RemoteConfigManager.getInstance();
        long max = remoteCfg.remoteConfig.getLong("ad_max_start_count");
        // A missing, zero or negative remote value falls back to a limit of 10.
        if(max <= 0) max = 10;

        return count > max;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        AndroidLogAdapter sinkConsole = new AndroidLogAdapter();
        Logger.addLogAdapter(sinkConsole);

        // A failure while building either file logger is only printed, so the app still starts
        // with just the console adapter.
        try{
            FileLogConfig fileconfig = FileLogConfig.newBuilder()
                    .setLevel(Log.ASSERT)
                    .setLogSize(620 * 1024) //620k
                    .setLogDir(getFilesDir().getAbsolutePath())
                    .setFileName("error.log")
                    .setLogId("8Ball")
                    .build();
            FileLogAppender fileAppender = new FileLogAppender(fileconfig);
            fileAppender.minLevel = Log.WARN;
            Logger.addLogAdapter(fileAppender);

            LogcatConfig logcatConfig = LogcatConfig.newBuilder()
                    .setLogDir(getFilesDir().getAbsolutePath())
                    .setFileName("log.log")
                    .setLogId("8Ball")
                    .setLevel(Log.INFO)
                    .setRotateCount(1)
                    .setLogSize(7)
                    .build();
            FileLogAppender logcatAppender = new FileLogAppender(logcatConfig);
            logcatAppender.minLevel = Log.WARN;
            Logger.addLogAdapter(logcatAppender);

        }catch(Exception e){
            e.printStackTrace();
        }

        AppData.analytics = FirebaseAnalytics.getInstance(this);
        MMKV.initialize(this);
        // MMKV.initialize must come before mmkvWithID. Multi-process mode lets other processes of
        // the app open the same store. This MMKV store is separate from the SharedPreferences file
        // of the same name.
        AppData.store = MMKV.mmkvWithID("app_settings", MMKV.MULTI_PROCESS_MODE);

        //init remote config settings and defaults
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        // Must be assigned before anything reads remoteConfig; shouldShowInterstitial and
        // FlashActivity both dereference it. The XML defaults supply values until a fetch
        // activates, and the settings allow at most one fetch per hour.
        remoteConfigManager.remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfigManager.remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfigManager.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        SharedPreferences pref = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        int count = pref.getInt("app_start_count", 0);
        // Counting stops at 10000, so the stored value never passes 10000 and cannot overflow. A
        // remote limit of 10000 or more therefore keeps shouldShowInterstitial false for good.
        if (count < 10000) {
            SharedPreferences.Editor editor = getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit();
            editor.putInt("app_start_count", count + 1);
            editor.apply();
        }

        AudienceNetworkAds.initialize(this);

        AimCore.nInit(this);
        Logger.d("FLApp::onCreate");
        Logger.i("di:"+getResources().getDisplayMetrics());
        // Logs the pixel size of 60dp, together with the display metrics above, to show how the
        // device scales.
        float ds = DisplayUtil.dpToPixels(this, 60.0f);
        Logger.i("x:"+ds);

        AppEventsLogger playLog = AppEventsLogger.newLogger(this);
        playLog.logEvent("app_start", null);
    }
}

/*
 * Robolectric tests of FlashActivity's ad choice and its timed move to MainActivity. start() sets
 * the remote-config values and the start count before building the splash. The ad classes'
 * setNextLoadSucceeds switches decide whether a load succeeds, and tearDown turns both off again.
 * assertMainAfter idles the main looper relative to the time start() recorded, to pin
 * MainActivity's launch to one exact millisecond.
 */
package info.galvidor.luckycat.eightball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import c.d.b.d.c0.AppData;

import app.ball.RemoteConfigManager;

import com.forkliu.aimmaster.R;
import com.google.android.gms.ads.InterstitialAd;
import com.orhanobut.logger.Logger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Uptime just before the splash is built, and the point that assertMainAfter measures its
     * delays from.
     */
    private static long created;

    @After
    public void tearDown() {
        InterstitialAd.setNextLoadSucceeds(false);
        com.facebook.ads.InterstitialAd.setNextLoadSucceeds(false);
        // Restores the XML defaults so values set by start() don't carry into the next test.
        RemoteConfigManager.getInstance().remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        Logger.clearLogAdapters();
    }

    @Test
    public void noAdGoesToMainAfterFlashDelay() {
        // Strategy 0 with 1 start of 10, and strategy 1 with exactly 10 of 10, both create no
        // AdMob ad and reach Main at the 2000 ms flash delay.
        FlashActivity splash = start(0, 10, 1);
        assertMainAfter(splash, 2000);
        splash = start(1, 10, 10);
        assertNull(splash.admobInterstitial);
        assertMainAfter(splash, 2000);
    }

    @Test
    public void failedAdmobLoadThenStrategy2ChoosesAudienceNetwork() {
        // Strategy 1 with 4 starts against a maximum of 3 creates an AdMob ad and records "admob".
        // Its load fails, so Main comes at 3001 ms and a false status is stored.
        FlashActivity splash = start(1, 3, 4);
        assertNotNull(splash.admobInterstitial);
        assertEquals("admob", AppData.store.decodeString("ad_last_vendor", null));
        assertMainAfter(splash, 3001);
        assertFalse(AppData.getBool("ad_last_status", true));

        // Strategy 2 then creates only the Audience Network ad and records "fb", again reaching
        // Main at 3001 ms.
        splash = start(2, 3, 5);
        assertNull(splash.admobInterstitial);
        assertNotNull(splash.fbInterstitial);
        assertEquals("fb", AppData.store.decodeString("ad_last_vendor", null));
        assertMainAfter(splash, 3001);
    }

    @Test
    public void loadedAdIsShownAndClosingItGoesToMain() {
        InterstitialAd.setNextLoadSucceeds(true);
        // With the AdMob load succeeding, Main still comes at 3001 ms and the stored status turns
        // true.
        assertMainAfter(start(1, 3, 4), 3001);
        assertTrue(AppData.getBool("ad_last_status", false));

        AppData.store.encode("ad_last_vendor", "fb");
        AppData.store.encode("ad_last_status", false);
        com.facebook.ads.InterstitialAd.setNextLoadSucceeds(true);
        // Starting from an "fb" vendor with a failed status, strategy 2 still picks the Audience
        // Network ad, and a successful load stores true.
        FlashActivity splash = start(2, 3, 4);
        assertNotNull(splash.fbInterstitial);
        assertMainAfter(splash, 3001);
        assertTrue(AppData.getBool("ad_last_status", false));
    }

    /** Sets the remote values and the start count, then creates the splash. */
    private static FlashActivity start(int strategy, int maxStarts, int starts) {
        Map<String, Object> values = new HashMap<>();
        values.put("ad_strategy", strategy);
        values.put("ad_max_start_count", maxStarts);
        values.put("flash_delay_time", 2000);
        values.put("flash_ad_delay_time", 3000);
        // Everything is set before buildActivity because the splash reads these values while it is
        // created.
        RemoteConfigManager.getInstance().remoteConfig.setDefaultsAsync(values);
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .edit().putInt("app_start_count", starts).commit();
        created = SystemClock.uptimeMillis();
        return Robolectric.buildActivity(FlashActivity.class).setup().get();
    }

    /** Nothing is started before millis after the splash was created, MainActivity right at it. */
    private static void assertMainAfter(FlashActivity splash, long millis) {
        // Idles to one millisecond before the deadline. With created at 100, millis at 2000 and
        // now at 150, it idles 1849 ms, up to 2099.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + millis - 1 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // One more millisecond reaches created + millis exactly, where MainActivity must start and
        // the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

/*
 * Robolectric tests of what FLApp does on start. They cover the start counter in the
 * "app_settings" preferences, the remote-config defaults, the error log, FileLogAppender's
 * rollover, and MMKV values surviving a reopened store.
 */
package info.galvidor.luckycat.eightball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import c.d.b.d.c0.AppData;
import common.logging.file.core.FileLogAppender;
import common.logging.file.core.FileLogConfig;

import app.ball.RemoteConfigManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.orhanobut.logger.Logger;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final FLApp app = (FLApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE);

    @After
    public void tearDown() {
        Logger.clearLogAdapters();
    }

    @Test
    public void startCountsAndAppliesRemoteDefaults() {
        // Robolectric already created the app once, so the count reads 1.
        assertEquals(1, prefs.getInt("app_start_count", 0));
        prefs.edit().putInt("app_start_count", 9999).commit();
        // The counter stops at 10000: 9999 becomes 10000 on the next start and stays 10000 on the
        // one after.
        app.onCreate();
        assertEquals(10000, prefs.getInt("app_start_count", 0));
        app.onCreate();
        assertEquals(10000, prefs.getInt("app_start_count", 0));

        FirebaseRemoteConfig config = RemoteConfigManager.getInstance().remoteConfig;
        assertEquals(1500, config.getLong("flash_delay_time"));
        assertEquals(10, config.getLong("ad_max_start_count"));
        // A key with no default reads as 0.
        assertEquals(0, config.getLong("no_such_key"));
    }

    @Test
    public void errorLogKeepsWarningsOnly() throws Exception {
        // The error log in the files directory keeps the warning, tagged "W/8Ball", and drops the
        // info line.
        Logger.w("warn line");
        Logger.i("info line");
        String log = read(new File(app.getFilesDir(), "error.log"));
        assertTrue(log, log.contains("W/8Ball") && log.contains("warn line"));
        assertFalse(log, log.contains("info line"));
    }

    @Test
    public void logFileRollsOverPastItsSize() throws Exception {
        File dir = app.getFilesDir();
        // A log size of 10 is small enough that the second entry moves the first to t.log.1,
        // leaving t.log with only "E/id tag: second".
        FileLogAppender appender = new FileLogAppender(FileLogConfig.newBuilder().setLevel(Log.WARN)
                .setLogSize(10).setLogDir(dir.getPath()).setFileName("t.log").setLogId("id").build());
        appender.log(Log.WARN, "tag", "first");
        appender.log(Log.ERROR, "tag", "second");
        String old = read(new File(dir, "t.log.1"));
        String now = read(new File(dir, "t.log"));
        assertTrue(old, old.contains("first"));
        assertTrue(now, now.contains("E/id tag: second") && !now.contains("first"));
    }

    @Test
    public void settingPersistsAcrossStoreReopen() {
        AppData.store.encode("track_line", false);
        AppData.store.encode("ad_last_vendor", "fb");
        // Opens a new MMKV handle with the same id in multi-process mode, so the reads that follow
        // come from what was persisted.
        AppData.store = MMKV.mmkvWithID("app_settings", MMKV.MULTI_PROCESS_MODE);
        assertFalse(AppData.isTrackLine());
        assertEquals("fb", AppData.getString("ad_last_vendor"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }
}

package c.d.b.d.c0;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.mmkv.MMKV;

/**
 * The app's analytics instance and settings store (both assigned by FLApp), with readers for the
 * settings.
 */
public class AppData {
    public static FirebaseAnalytics analytics;
    public static MMKV store;

    /** Logs an analytics event without parameters. */
    public static void logEvent(String event) {
        analytics.logEvent(event, null);
    }

    /** Whether the app may draw overlay windows. */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static boolean getBool(String key, boolean def) {
        return store.decodeBool(key, def);
    }

    /** The stored string, "" when unset. */
    public static String getString(String key) {
        return store.decodeString(key, "");
    }

    /** Track line on. */
    public static boolean isTrackLine() {
        return getBool("track_line", true);
    }

    /** Bank shot on. */
    public static boolean isBankShot() {
        return getBool("bank_shot", false);
    }

    /** Three lines on. */
    public static boolean isThreeLines() {
        return getBool("three_lines", false);
    }

    /** Ball size setting. */
    public static int getBallSize() {
        return store.decodeInt("ball_size", 0);
    }
}

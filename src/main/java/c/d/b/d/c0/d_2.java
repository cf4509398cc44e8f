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
public class d_2 {
    public static FirebaseAnalytics b;
    public static MMKV c_4;

    /** Logs an analytics event without parameters. */
    public static void u0(String event) {
        b.logEvent(event, null);
    }

    /** Whether the app may draw overlay windows. */
    public static boolean x(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static boolean e0(String key, boolean def) {
        return c_4.decodeBool(key, def);
    }

    /** The stored string, "" when unset. */
    public static String g0(String key) {
        return c_4.decodeString(key, "");
    }

    /** Track line on. */
    public static boolean m0() {
        return e0("track_line", true);
    }

    /** Bank shot on. */
    public static boolean k0() {
        return e0("bank_shot", false);
    }

    /** Three lines on. */
    public static boolean q0() {
        return e0("three_lines", false);
    }

    /** Ball size setting. */
    public static int i0() {
        return c_4.decodeInt("ball_size", 0);
    }
}

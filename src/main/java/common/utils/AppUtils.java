package common.utils;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import c.d.b.d.c0.AppData;

public class AppUtils {

    /** Logs analytics events with parameters. */
    public static class EventLogger {
        public void logEvent(String name, Bundle params) {
            AppData.analytics.logEvent(name, params);
        }
    }

    public static EventLogger eventLogger = new EventLogger();

    /** Logs an analytics event without parameters. */
    public static void reportEvent(String event) {
        AppData.logEvent(event);
    }

    /** The window type for overlays: application overlay from API 26, phone before. */
    @SuppressWarnings("deprecation")
    public static int getOverlayWindowType() {
        return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }
}

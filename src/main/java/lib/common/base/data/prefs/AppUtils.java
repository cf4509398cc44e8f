package lib.common.base.data.prefs;

import c.d.b.d.c0.d_2;

/** The guide-line settings from the app's store. */
public class AppUtils {

    public static boolean isDraw3Lines() {
        return d_2.q0();
    }

    public static boolean isDrawTrackLine() {
        return d_2.m0();
    }

    public static boolean isDrawBankshot() {
        return d_2.k0();
    }

    /** Guide line style, 0 until set. */
    public static int getGuideLineStyle() {
        return d_2.c_4.decodeInt("guide_line_style", 0);
    }

    public static int getWindowType() {
        return common.utils.AppUtils.getOverlayWindowType();
    }

    /** Logs an analytics event without parameters. */
    public static void logEvent(String event) {
        common.utils.AppUtils.reportEvent(event);
    }
}

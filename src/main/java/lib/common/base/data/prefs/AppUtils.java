package lib.common.base.data.prefs;

import c.d.b.d.c0.AppData;

/** The guide-line settings from the app's store. */
public class AppUtils {

    public static boolean isDraw3Lines() {
        return AppData.isThreeLines();
    }

    public static boolean isDrawTrackLine() {
        return AppData.isTrackLine();
    }

    public static boolean isDrawBankshot() {
        return AppData.isBankShot();
    }

    /** Guide line style, 0 until set. */
    public static int getGuideLineStyle() {
        return AppData.store.decodeInt("guide_line_style", 0);
    }

    public static int getWindowType() {
        return common.utils.AppUtils.getOverlayWindowType();
    }

    /** Logs an analytics event without parameters. */
    public static void logEvent(String event) {
        common.utils.AppUtils.reportEvent(event);
    }
}

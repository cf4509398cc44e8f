package lib.core.base.stats.util;

public class AppUtils {

    /** Logs an analytics event without parameters. */
    public static void reportEvent(String event) {
        common.utils.AppUtils.reportEvent(event);
    }
}

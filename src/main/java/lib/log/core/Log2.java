/*
 * Forwards warning, debug and verbose messages to the Logger library's matching levels.
 */
package lib.log.core;

import com.orhanobut.logger.Logger;

public class Log2 {

    public static void warn(String message) {
        Logger.w(message);
    }

    public static void debug(String message) {
        Logger.d(message);
    }

    public static void verbose(String message) {
        Logger.v(message);
    }
}

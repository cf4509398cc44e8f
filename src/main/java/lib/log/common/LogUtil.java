/*
 * Sends a message to the Logger library at error level.
 */
package lib.log.common;

import com.orhanobut.logger.Logger;

public class LogUtil {

    public static void error(String message) {
        Logger.e(message);
    }
}

package app.lanmetix;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, for posting view work from other threads.
 */
public class UiHandler {
    private static UiHandler instance;
    public Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UiHandler getInstance() {
        if (instance == null) {
            instance = new UiHandler();
        }
        return instance;
    }
}

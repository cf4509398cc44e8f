/*
 * Lazily supplies one shared RemoteConfigManager. Its completion handler logs the outcome of a
 * Firebase Remote Config fetch and records an analytics event for it.
 */
package app.ball;

import c.d.b.d.c0.AppData;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.orhanobut.logger.Logger;

public class RemoteConfigManager {
    public static RemoteConfigManager instance;
    public FirebaseRemoteConfig remoteConfig;

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes a finished fetch task and only logs and records "rc_fetch_success" or "rc_fetch_fail";
     * it neither activates nor reads any values.
     */
    public static void onFetchComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
            Logger.i("[RemoteConfig]Fetch success");
            AppData.logEvent("rc_fetch_success");
            return;
        }
        AppData.logEvent("rc_fetch_fail");
        Logger.e("[RemoteConfig]Fetch failed");
    }
}

package app.ball;

import c.d.b.c.g.i_2;
import c.d.b.d.c0.d_2;
import c.d.c.q.g_2;
import c.e.a.f_2;

public class RemoteConfigManager {
    public static RemoteConfigManager instance;
    public g_2 config;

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

    public static void onFetchComplete(i_2 task) {
        if (task.j()) {
            f_2.c("[RemoteConfig]Fetch success");
            d_2.u0("rc_fetch_success");
            return;
        }
        d_2.u0("rc_fetch_fail");
        f_2.b("[RemoteConfig]Fetch failed");
    }
}

/*
 * Keeps at most one listener per name, held through soft references. Each setting change is
 * delivered synchronously to every listener still reachable, on the caller's thread and under the
 * bus lock. SettingsManager extends this class, and the controllers register with it by name.
 */
package app.ball;

import android.os.Build;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventBus {
    /**
     * Keyed by getName. A listener that has been garbage-collected is skipped by dispatch, but its
     * entry stays in the map.
     */
    public Map<String, SoftReference<EventListener>> listeners = new HashMap<>(4);

    public interface EventListener {
        String getName();

        void onSettingChanged(EventBus eventBus, String key, Object value);
    }

    public synchronized void register(EventListener eventListener) {
        String name = eventListener.getName();
        if (this.listeners.containsKey(name)) {
            // replace requires API 24; below that, put gives the same result for a key that
            // already exists.
            if (Build.VERSION.SDK_INT >= 24) {
                this.listeners.replace(name, new SoftReference<>(eventListener));
                return;
            }
            this.listeners.put(name, new SoftReference<>(eventListener));
            return;
        }
        this.listeners.put(name, new SoftReference<>(eventListener));
    }

    public synchronized void dispatch(String key, Object value) {
        Iterator<Map.Entry<String, SoftReference<EventListener>>> it = this.listeners.entrySet().iterator();
        while (it.hasNext()) {
            SoftReference<EventListener> ref = it.next().getValue();
            if (!(ref == null || ref.get() == null)) {
                ref.get().onSettingChanged(this, key, value);
            }
        }
    }
}

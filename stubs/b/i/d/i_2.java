// Stand-in for androidx NotificationCompat's action-to-Bundle helper as NotificationHelper's decompiled code calls it (obfuscated name, not in any served library).
package b.i.d;

import android.os.Bundle;

/**
 * Turns an action into a Bundle.
 */
public class i_2 {
    /** A Bundle for the action, with its icon's resource id under "icon" (0 without an icon). */
    public static Bundle a(e_2 action) {
        Bundle bundle = new Bundle();
        bundle.putInt("icon", action.a != null ? action.a.getResId() : 0);
        return bundle;
    }
}

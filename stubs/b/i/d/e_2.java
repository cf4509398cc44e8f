// Stand-in for androidx NotificationCompat.Action as NotificationHelper's decompiled code reads it (obfuscated name, not in any served library).
package b.i.d;

import androidx.core.graphics.drawable.IconCompat;

/**
 * A notification action; only its icon is read.
 */
public class e_2 {
    /** The action's icon. */
    public IconCompat a;
}

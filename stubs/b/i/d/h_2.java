// Stand-in for androidx NotificationCompat.Style as NotificationHelper's decompiled code reads it (obfuscated name, not in any served library).
package b.i.d;

/**
 * A notification style, linked to its builder.
 */
public abstract class h_2 {
    /** The builder this style belongs to. */
    public f_2 a;
}

// Stand-in for androidx NotificationCompat.DecoratedCustomViewStyle as NotificationHelper's decompiled code reads it (obfuscated name, not in any served library).
package b.i.d;

/**
 * The decorated custom view style.
 */
public class g_2 extends h_2 {
}

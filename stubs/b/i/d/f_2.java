// Stand-in for androidx NotificationCompat.Builder as NotificationHelper's decompiled code reads it (obfuscated name, not in any served library).
package b.i.d;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Notification builder state that NotificationHelper copies field by field into a platform builder.
 */
public class f_2 {
    /** Context. */
    public Context a;
    /** Actions. */
    public ArrayList<e_2> b = new ArrayList<>();
    /** Invisible actions. */
    public ArrayList<e_2> c = new ArrayList<>();
    /** Title. */
    public CharSequence d;
    /** Text. */
    public CharSequence e;
    /** Priority. */
    public int f;
    /** Show the time. */
    public boolean g = true;
    /** Style. */
    public h_2 h;
    /** Local only. */
    public boolean i;
    /** Extras. */
    public Bundle j;
    /** Colour. */
    public int k;
    /** Visibility. */
    public int l;
    /** Channel id. */
    public String m;
    /** Badge icon type. */
    public int n;
    /** Group alert behaviour. */
    public int o;
    /** Allow system generated contextual actions. */
    public boolean p = true;
    /** Base notification holding icon, flags, sound and the like. */
    public Notification q = new Notification();
    /** People. */
    public ArrayList<String> r = new ArrayList<>();

    public f_2(Context context, String channelId) {
        this.a = context;
        this.m = channelId;
        this.q.when = System.currentTimeMillis();
    }

    /** Sets or clears a flag on the base notification. */
    public void a(int flag, boolean on) {
        if (on) {
            q.flags |= flag;
        } else {
            q.flags &= ~flag;
        }
    }

    /** Links the style and this builder to each other. */
    public void b(h_2 style) {
        h = style;
        style.a = this;
    }
}

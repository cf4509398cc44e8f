/*
 * Builds a notification for one fixed channel. It first makes sure the channel exists, then fills
 * a builder object and copies its fields by hand onto a platform Notification.Builder. Each
 * platform setter is gated on the API level that introduced it. Extras gathered along the way
 * reach the platform builder through setExtras(builder.j) from API 24, or through the local extras
 * bundle below that level. After building, sound and vibration are cleared by hand below API 26
 * for grouped notifications that the group alert behavior excludes. The NotificationManager is
 * fetched lazily into a static field and reused across calls.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import b.i.d.e_2;
import b.i.d.f_2;
import b.i.d.g_2;
import b.i.d.h_2;
import b.i.d.i_2;

import com.forkliu.aimmaster.R;

public class NotificationHelper {

    public static NotificationManager manager;

    /**
     * Returns the built notification without posting it.
     */
    public static Notification buildNotification(Context context, String title, String content) {

        boolean supportChannel = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when the lookup reports it missing, so an existing
            // channel is left as it is.
            supportChannel = supportNotificationChannel(context, AIM_MASTER);
            if (!supportChannel) {
                // Created with IMPORTANCE_LOW, which on API 26 and later shows the notification
                // without sound.
                NotificationChannel channel = new NotificationChannel(AIM_MASTER,
                        "Aim Master",
                        NotificationManager.IMPORTANCE_LOW);
                // Fetched on first need; later calls reuse the same manager.
                if (manager == null) {
                    manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                }
                manager.createNotificationChannel(channel);
            }
        }

        f_2 builder = new f_2(context, AIM_MASTER);
        // Text longer than 5 * 1024 = 5120 characters is cut, so a 6000-character title keeps its
        // first 5120; null passes through unchanged. The same rule applies to content below. Both
        // values are read back later by setContentTitle and setContentText.
        builder.d = (title != null && title.length() > 5120 ? title.subSequence(0, 5 * 1024) : title);
        builder.a(Notification.FLAG_ONLY_ALERT_ONCE, true);
        builder.k = 0x242424;
        builder.e = (content != null && content.length() > 5120 ? content.subSequence(0, 5 * 1024) : content);
        builder.q.icon = R.mipmap.ic_launcher_round;
        // Attach the style and link it back to the builder
        h_2 style = new g_2();
        if (builder.h != style) {
            builder.h = style;
            if (style.a != builder) {
                style.a = builder;
                builder.b(style);
            }
        }
        builder.a(Notification.FLAG_AUTO_CANCEL, true);
        Bundle extras = new Bundle();
        Notification.Builder platformBuilder;
        // From API 26 the platform builder takes a channel id as its second argument, here
        // builder.m.
        if (Build.VERSION.SDK_INT >= 26) {
            platformBuilder = new Notification.Builder(builder.a, builder.m);
        } else {
            platformBuilder = new Notification.Builder(builder.a);
        }
        // Fields stored on builder.q are copied one by one. The content intent, full-screen
        // intent, large icon, number and progress are passed as fixed null, zero or false values.
        Notification base = builder.q;
        platformBuilder.setWhen(base.when).setSmallIcon(base.icon, base.iconLevel).setContent(base.contentView)
                .setTicker(base.tickerText, null).setVibrate(base.vibrate).setLights(base.ledARGB, base.ledOnMS, base.ledOffMS)
                .setOngoing((base.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((base.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((base.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(base.defaults).setContentTitle(builder.d).setContentText(builder.e)
                .setContentInfo(null).setContentIntent(null).setDeleteIntent(base.deleteIntent)
                .setFullScreenIntent(null, (base.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon((Bitmap) null).setNumber(0)
                .setProgress(0, 0, false);
        platformBuilder.setSubText(null).setUsesChronometer(false).setPriority(builder.f);
        // Each action becomes a platform action carrying only its icon, with no title or intent.
        // The compat keys written into actionExtras mirror setters that exist only on newer API
        // levels, so older systems still carry the same values.
        for (e_2 action : builder.b) {
            int sdk = Build.VERSION.SDK_INT;
            IconCompat icon = action.a;
            Notification.Action.Builder actionBuilder;
            // The Icon-based constructor exists from API 23; below that level, only the icon's
            // resource id is passed, or 0 when there is no icon.
            if (sdk >= 23) {
                actionBuilder = new Notification.Action.Builder(icon != null ? icon.toIcon(null) : null, null, null);
            } else {
                actionBuilder = new Notification.Action.Builder(icon != null ? icon.getResId() : 0, null, null);
            }
            Bundle actionExtras = new Bundle();
            actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
            if (Build.VERSION.SDK_INT >= 24) {
                actionBuilder.setAllowGeneratedReplies(false);
            }
            actionExtras.putInt("android.support.action.semanticAction", 0);
            if (Build.VERSION.SDK_INT >= 28) {
                actionBuilder.setSemanticAction(0);
            }
            if (Build.VERSION.SDK_INT >= 29) {
                actionBuilder.setContextual(false);
            }
            actionExtras.putBoolean("android.support.action.showsUserInterface", false);
            actionBuilder.addExtras(actionExtras);
            platformBuilder.addAction(actionBuilder.build());
        }
        // Copied into the local extras, which are attached only on the pre-24 path near the end.
        Bundle builderExtras = builder.j;
        if (builderExtras != null) {
            extras.putAll(builderExtras);
        }
        platformBuilder.setShowWhen(builder.g);
        platformBuilder.setLocalOnly(builder.i).setGroup(null).setGroupSummary(false).setSortKey(null);
        // Captured here for the manual silencing that runs after build below API 26.
        int groupAlertBehavior = builder.o;
        platformBuilder.setCategory(null).setColor(builder.k).setVisibility(builder.l).setPublicVersion(null)
                .setSound(base.sound, base.audioAttributes);
        for (String person : builder.r) {
            platformBuilder.addPerson(person);
        }
        // Entries in builder.c are packed by index under android.car.EXTENSIONS; for example, two
        // entries produce the keys "0" and "1" inside invisible_actions. The bundle is written to
        // both builder.j and the local extras, so whichever one is attached carries it.
        if (builder.c.size() > 0) {
            if (builder.j == null) {
                builder.j = new Bundle();
            }
            Bundle carExtensions = builder.j.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle invisibleActions = new Bundle();
            for (int index = 0; index < builder.c.size(); index++) {
                invisibleActions.putBundle(Integer.toString(index), i_2.a(builder.c.get(index)));
            }
            carExtensions.putBundle("invisible_actions", invisibleActions);
            if (builder.j == null) {
                builder.j = new Bundle();
            }
            builder.j.putBundle("android.car.EXTENSIONS", carExtensions);
            extras.putBundle("android.car.EXTENSIONS", carExtensions);
        }
        if (Build.VERSION.SDK_INT >= 24) {
            platformBuilder.setExtras(builder.j).setRemoteInputHistory((CharSequence[]) null);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            platformBuilder.setBadgeIconType(builder.n).setShortcutId(null).setTimeoutAfter(0L).setGroupAlertBehavior(builder.o);
            // When a channel id is present, sound, defaults, lights and vibration are cleared on
            // the builder, because from API 26 these come from the channel.
            if (!TextUtils.isEmpty(builder.m)) {
                platformBuilder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (Build.VERSION.SDK_INT >= 29) {
            platformBuilder.setAllowSystemGeneratedContextualActions(builder.p);
            platformBuilder.setBubbleMetadata(null);
        }
        h_2 currentStyle = builder.h;
        // A non-null style is mapped to the platform's DecoratedCustomViewStyle on API 24 and
        // later.
        if (currentStyle != null && Build.VERSION.SDK_INT >= 24) {
            platformBuilder.setStyle(new Notification.DecoratedCustomViewStyle());
        }
        if (currentStyle != null) {
            if (Build.VERSION.SDK_INT < 24 && currentStyle.a == null) {
                throw null;
            }
        }
        int sdk = Build.VERSION.SDK_INT;
        Notification notification;
        if (sdk >= 26) {
            // From API 26 the platform applies the group alert behavior itself, as set earlier
            // through setGroupAlertBehavior, so no post-processing is needed.
            notification = platformBuilder.build();
        } else if (sdk >= 24) {
            notification = platformBuilder.build();
            // Silence the notification when the group alert behavior excludes it
            if (groupAlertBehavior != 0) {
                // Behavior 2 silences the group summary. Behavior 1 silences non-summary
                // children.
                if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0 && groupAlertBehavior == 2) {
                    // Nulling the fields removes explicit sound and vibration. Masking
                    // DEFAULT_SOUND and DEFAULT_VIBRATE out of defaults stops the system defaults
                    // from being used in their place.
                    notification.sound = null;
                    notification.vibrate = null;
                    notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                }
                if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0 && groupAlertBehavior == 1) {
                    notification.sound = null;
                    notification.vibrate = null;
                    notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                }
            }
        } else {
            // Below API 24 the gathered extras, including any car extensions, are attached here
            // instead of through setExtras(builder.j).
            platformBuilder.setExtras(extras);
            notification = platformBuilder.build();
            // Applies the same silencing rule as the API 24-25 branch.
            if (groupAlertBehavior != 0) {
                if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0 && groupAlertBehavior == 2) {
                    notification.sound = null;
                    notification.vibrate = null;
                    notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                }
                if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0 && groupAlertBehavior == 1) {
                    notification.sound = null;
                    notification.vibrate = null;
                    notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                }
            }
        }
        if (currentStyle != null) {
            if (Build.VERSION.SDK_INT < 24 && currentStyle.a == null) {
                throw null;
            }
        }
        if (currentStyle != null) {
            if (builder.h == null) {
                throw null;
            }
            if (Build.VERSION.SDK_INT < 24 && builder.h.a == null) {
                throw null;
            }
        }
        return notification;
    }

    /**
     * The same id is used both for the existence lookup and for creating the channel.
     */
    private static final String AIM_MASTER = "aim_master";

    /**
     * Returns true when the channel already exists, and always returns true below API 26, where
     * channels do not exist. A null manager, an empty id or a failed lookup each count as missing,
     * which makes the caller create the channel.
     */
    private static boolean supportNotificationChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager nm =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm == null) {
                    return false;
                }

                if (TextUtils.isEmpty(channelId)) {
                    return false;
                }

                NotificationChannel channel = nm.getNotificationChannel(channelId);
                if (channel == null) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

}

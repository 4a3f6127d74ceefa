// Stand-in for JPush's JPushInterface (not served): local notifications are posted through the
// platform NotificationManager at their broadcast time (while the process lives); setAlias has no
// push server here and answers success (code 0) to the callback.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.data.JPushLocalNotification;

public final class JPushInterface {
    private static final String CHANNEL = "jpush_local";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<Long, Runnable> pending = new HashMap<>();

    private JPushInterface() {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback != null) handler.post(() -> callback.gotResult(0, alias, null));
    }

    /** Schedules the notification; one with the same id replaces the earlier one. */
    public static void addLocalNotification(Context context, JPushLocalNotification ln) {
        Context app = context.getApplicationContext();
        long id = ln.getNotificationId();
        removeLocalNotification(app, id);
        Runnable post = () -> {
            pending.remove(id);
            notify(app, ln);
        };
        pending.put(id, post);
        handler.postDelayed(post, Math.max(0, ln.getBroadcastTime() - System.currentTimeMillis()));
    }

    /** Drops the scheduled notification with this id, or takes it down if already posted. */
    public static void removeLocalNotification(Context context, long notificationId) {
        Runnable post = pending.remove(notificationId);
        if (post != null) handler.removeCallbacks(post);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) notificationId);
    }

    private static void notify(Context context, JPushLocalNotification ln) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "通知", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder).setContentTitle(ln.getTitle())
                .setContentText(ln.getContent()).setWhen(ln.getBroadcastTime()).setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, (int) ln.getNotificationId(), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify((int) ln.getNotificationId(), builder.build());
    }
}

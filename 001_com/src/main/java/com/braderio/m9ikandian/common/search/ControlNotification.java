/*
 * Builds and posts a persistent notification whose custom layout has up, down, left, right and OK
 * buttons. Each button fires an "action_ctrl" broadcast limited to this package and carrying a key
 * code, and tapping the notification body opens NewControlActivity. One lazily created instance
 * holds the built notification and the manager. show rebuilds them if either is missing, and
 * cancel removes the notification by the same id.
 */
package com.braderio.m9ikandian.common.search;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.component.activity.NewControlActivity;

public class ControlNotification {

    /**
     * Created by the first getInstance call; the context passed on later calls is ignored.
     */
    private static ControlNotification instance;
    private Notification mNotification;
    private NotificationManager notificationManager;
    /**
     * One id serves for notify, for cancel and as the request code of the content intent, so
     * cancel removes exactly what show posted.
     */
    private int NOTIFY_ID = 1;
    /**
     * Kept so that show can rebuild the notification later.
     */
    private Context mContext;

    private ControlNotification(Context context) {
        mContext = context;
        init(context);

    }

    private void init(Context context) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_ctrl);
        // Each button gets its own request code, 1 to 5. PendingIntents with the same action and
        // request code count as one, because extras are ignored, so FLAG_UPDATE_CURRENT would
        // overwrite the key code and every button would send the last one. Key codes are up 0,
        // down 1, left 2, right 3, OK 4.
        PendingIntent pendingIntentUp =
                PendingIntent.getBroadcast(context, 1, new Intent("action_ctrl").setPackage(context.getPackageName()).putExtra("key_code", 0), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentDown =
                PendingIntent.getBroadcast(context, 2, new Intent("action_ctrl").setPackage(context.getPackageName()).putExtra("key_code", 1), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentCenter =
                PendingIntent.getBroadcast(context, 3, new Intent("action_ctrl").setPackage(context.getPackageName()).putExtra("key_code", 4), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentLeft =
                PendingIntent.getBroadcast(context, 4, new Intent("action_ctrl").setPackage(context.getPackageName()).putExtra("key_code", 2), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentRight =
                PendingIntent.getBroadcast(context, 5, new Intent("action_ctrl").setPackage(context.getPackageName()).putExtra("key_code", 3), PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.iv_ctrl_up_notify, pendingIntentUp);
        contentView.setOnClickPendingIntent(R.id.iv_ctrl_down_notify, pendingIntentDown);
        contentView.setOnClickPendingIntent(R.id.iv_ctrl_ok_notify, pendingIntentCenter);
        contentView.setOnClickPendingIntent(R.id.iv_ctrl_left_notify, pendingIntentLeft);
        contentView.setOnClickPendingIntent(R.id.iv_ctrl_right_notify, pendingIntentRight);

        Intent ctrlIntent = new Intent(context, NewControlActivity.class);
        PendingIntent intent = PendingIntent.getActivity(context, NOTIFY_ID, ctrlIntent, 0);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new NotificationCompat.Builder(context)
                .setContent(contentView)
                .setContentIntent(intent)
                .setSmallIcon(Build.VERSION.SDK_INT > 21 ? R.mipmap.ic_launcher_6 : R.mipmap.ic_launcher)
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(1)
                .build();
        // Together these flags stop a swipe or "clear all" from removing the notification; only
        // cancel takes it away.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.flags |= Notification.FLAG_NO_CLEAR;
        // Every delay and duration in the pattern is zero, so it adds no vibration time.
        mNotification.vibrate = new long[]{0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
    }

    public void show() {
        // Rebuilds with the context from construction if either field was never set.
        if (notificationManager == null || mNotification == null) {
            init(mContext);
        }
        notificationManager.notify(NOTIFY_ID, mNotification);
    }

    public void cancel() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFY_ID);
        }
    }

    public static ControlNotification getInstance(Context context) {
        if (instance == null) {
            instance = new ControlNotification(context);
        }
        return instance;
    }
}

/*
 * Handles the broadcast armed by ShareData.updateAlarmCheng. It posts a notification carrying the
 * reminder text from the "content" extra, then has ShareData arm the next due reminder.
 */
package com.lorlania.kangxi.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorlania.kangxi.R;

/**
 * Posts the reminder whose alarm went off, then arms the next one.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL = "remind";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8.0 and later need a channel. Creating one again with the same id on each alarm
        // leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra("content"))
                .setAutoCancel(true)
                .build();
        // The reminder's local row id is the notification id, so a later alarm for the same
        // reminder replaces its old notification. A missing extra falls back to 0.
        nm.notify(intent.getIntExtra("id", 0), notification);
        // The clock is now at or past this reminder's time, so the query's i_time > now condition
        // excludes it and the following reminder gets armed.
        ShareData.updateAlarmCheng(context);
    }
}

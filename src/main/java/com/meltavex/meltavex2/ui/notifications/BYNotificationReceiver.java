/*
 * Posts the reminder notification when the alarm broadcast arrives, unless SharedPreferencesUtil
 * reports reminders as off. A tap starts BYLoginActivity through a PendingIntent. The notification
 * uses the channel id of BYNotificationCenter and removes itself when tapped.
 */
package com.meltavex.meltavex2.ui.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.BYLoginActivity;

/**
 * Receives the daily reminder alarm set by BYNotificationCenter and posts the reminder; a tap
 * opens the app. Nothing is posted while reminders are switched off in the settings.
 */
public class BYNotificationReceiver extends BroadcastReceiver {

    /**
     * A fixed id means each reminder replaces the previous one instead of stacking up.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!new SharedPreferencesUtil(context).isNotificationsEnabled()) {
            return;
        }

        final Intent openApp = new Intent(context, BYLoginActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TOP reuses
        // a running login screen.
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Mutability flags exist only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 together with FLAG_UPDATE_CURRENT makes every reminder reuse one
        // PendingIntent.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openApp, flags);

        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, BYNotificationCenter.NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.notification_content_title))
                        .setContentText(context.getString(R.string.notification_content_text))
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}

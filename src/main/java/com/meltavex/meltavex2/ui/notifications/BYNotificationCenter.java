/*
 * Schedules a daily repeating broadcast to BYNotificationReceiver and creates the channel its
 * notifications use. initNotificationService creates the channel, then reads an enabled flag and
 * an "H:M" time from shared preferences and passes hour and minute to setNotificationTime, which
 * arms a repeating AlarmManager alarm. setNotificationTime keeps the Intent and AlarmManager in
 * static fields that cancelNotification reuses, so cancelling does nothing until a time has been
 * set in the current process. The build flag ENABLE_LONG_TERM_NOTIFICATIONS gates channel
 * creation, startup scheduling and setNotificationTime.
 */
package com.meltavex.meltavex2.ui.notifications;

import static android.content.ContentValues.TAG;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.util.BYUtility;

public class BYNotificationCenter {


    public static final String NOTIFICATION_CHANNEL_ID = "channel_1";

    /**
     * The same request code is used when setting and cancelling, so both build PendingIntents that
     * match the same alarm.
     */
    private static final int NOTIFICATION_REQUEST_CODE = 42;


    // One day in milliseconds
    private static final long NOTIFICATION_REPEAT_TIME = 86400000;


    /**
     * Null until setNotificationTime runs; cancelNotification relies on this being set to locate
     * the alarm.
     */
    private static Intent notifyIntent;
    private static AlarmManager alarmManager;


    public static void initNotificationService(Context context) {

        createNotificationChannel(context);

        SharedPreferences sharedPref = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        // Scheduling needs both the user setting (true when never stored) and the build flag.
        boolean notificationsEnabled = sharedPref.getBoolean("notifications_enabled", true) && BuildConfig.ENABLE_LONG_TERM_NOTIFICATIONS;
        if (notificationsEnabled) {
            String notificationTime = sharedPref.getString("notifications_time", context.getString(R.string.default_notification_time));
            // The stored time must be "hour:minute", e.g. "20:30" gives hour 20 and minute 30; a
            // value without ':' or with non-digits throws here.
            setNotificationTime(Integer.valueOf(notificationTime.split(":")[0]), Integer.valueOf(notificationTime.split(":")[1]), context);
        }
    }

    /**
     * Channels exist only from API 26 (O), so older devices skip this entirely.
     */
    private static void createNotificationChannel(Context context) {

        // Create the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BuildConfig.ENABLE_LONG_TERM_NOTIFICATIONS) {
            CharSequence name = context.getResources().getString(R.string.notification_content_title);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            channel.enableLights(true);
            channel.enableVibration(true);

            // Register the channel with the system
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void setNotificationTime(int hour, int minute, Context context) {
        if (!BuildConfig.ENABLE_LONG_TERM_NOTIFICATIONS) {
            return;
        }
        long dayStart = BYUtility.getCurrentLocalMidnightInMillis();
        // Today's local midnight plus the offset, e.g. 20:30 adds 73,800,000 ms.
        long timeToSet = dayStart + getTimeToSetInMillisec(hour, minute);
        Log.d(TAG, "onDialogClosed: dayStart: " + timeToSet);
        // A time already past today moves to tomorrow: at 21:00 with 20:30 set, the first alarm
        // fires at 20:30 the next day.
        if (timeToSet < System.currentTimeMillis()) {
            timeToSet = BYUtility.getNextLocalMidnightInMillis() + getTimeToSetInMillisec(hour, minute);
        }
        notifyIntent = new Intent(context, BYNotificationReceiver.class);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent matching this request code and intent, so a
        // new time replaces the earlier alarm instead of adding a second one; FLAG_IMMUTABLE is
        // only available from API 23.
        PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_REQUEST_CODE, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));


        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires on wall-clock time and wakes the device; the alarm then repeats every
        // 24 hours from the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeToSet, NOTIFICATION_REPEAT_TIME, notifyPendingIntent);

        Log.d(TAG, "onDialogClosed: setRepeating ! timeToSet:" + timeToSet);

    }

    public static void cancelNotification(Context context) {
        if (notifyIntent == null) {
            return;
        }
        // Rebuilds a PendingIntent matching the scheduled one so the alarm can be removed, then
        // cancels the PendingIntent itself as well.
        PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_REQUEST_CODE, notifyIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        alarmManager.cancel(notifyPendingIntent);
        notifyPendingIntent.cancel();
    }


    private static int getTimeToSetInMillisec(int hour, int minute) {
        // Milliseconds since midnight, e.g. 7:15 gives 25,200,000 + 900,000 = 26,100,000; hour 23
        // stays well inside int range.
        return (hour * 60 * 60 * 1000) + (minute * 60 * 1000);
    }

    // Returns true if notifications are enabled and the notification channel is not in the blocked state.
    public static boolean isNotificationChannelEnabled(Context context, @Nullable String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            if (!TextUtils.isEmpty(channelId)) {

                NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);

                if (managerCompat.areNotificationsEnabled()) {

                    // Requires that a channel with this id was created, since
                    // getNotificationChannel returns null for an unknown id.
                    return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channelId).getImportance() != NotificationManager.IMPORTANCE_NONE;
                } else { // Disabled.

                    return false;
                }
            } else { // Bad parameter.

                return false;
            }
        } else {

            // Without channels, only the app-wide notification switch applies.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

}

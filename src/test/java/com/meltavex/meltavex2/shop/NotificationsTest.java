/*
 * Drives the reminder switch and time picker on the settings screen and checks the alarm set for
 * the notification receiver after each change. It then fires that alarm's PendingIntent to check
 * the posted notification, and finally switches reminders off again. reminders filters the
 * scheduled alarms down to those aimed at BYNotificationReceiver, because WorkManager keeps one of
 * its own. assertDailyAt checks that exactly one such alarm exists, that it is a daily RTC wake-up
 * with an immutable intent, and that it next fires within a day at the given local hour and
 * minute.
 */
package com.meltavex.meltavex2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TimePicker;


import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.BYConfigActivity;
import com.meltavex.meltavex2.ui.notifications.BYNotificationReceiver;
import com.meltavex.meltavex2.ui.preferences.BYTimePickerPreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily learning reminder: switched and timed in the settings, posted by its receiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void remindersOnSetTheDailyAlarmItsReceiverPostsOnChannel1AndOffCancelsIt() throws Exception {
        AppTestSupport.storeDemoUser();
        BYConfigActivity config = Robolectric.buildActivity(BYConfigActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) config.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) config.getSystemService(Context.NOTIFICATION_SERVICE);

        // Reminders start enabled, so this first tap switches them off: no alarm remains and the
        // time setting is disabled.
        ShopUi.tapPreference(config, null, "notifications_enabled");
        assertTrue(reminders(alarms).isEmpty());
        assertFalse(config.findPreference("notifications_time").isEnabled());

        ShopUi.tapPreference(config, null, "notifications_enabled");
        // Switching back on schedules the default time of 9:00.
        assertDailyAt(alarms, 9, 0);

        ShopUi.tapPreference(config, null, "notifications_time");
        android.app.Dialog shown = ((BYTimePickerPreference) config.findPreference("notifications_time")).getDialog();
        TimePicker picker = AppTestSupport.find(shown.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(18);
        picker.setMinute(5);
        ((android.app.AlertDialog) shown).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // The summary pads the minute to two digits: 18 and 5 show as "18:05".
        assertEquals("18:05", config.findPreference("notifications_time").getSummary().toString());
        assertDailyAt(alarms, 18, 5);

        // the alarm goes off
        reminders(alarms).get(0).operation.send();
        // Running the looper lets the receiver run and post its notification.
        AppTestSupport.idle();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("channel_1", posted.get(0).getChannelId());
        // The notification's tap intent must be immutable, as the alarm's intent is.
        assertTrue(shadowOf(posted.get(0).contentIntent).isImmutable());
        assertEquals(config.getString(R.string.notification_content_title),
                shadowOf(posted.get(0)).getContentTitle().toString());

        // A third tap switches reminders off again and cancels the alarm.
        ShopUi.tapPreference(config, null, "notifications_enabled");
        assertTrue(reminders(alarms).isEmpty());
    }

    /** The alarms for the reminder's receiver (WorkManager keeps one of its own). */
    private static List<ShadowAlarmManager.ScheduledAlarm> reminders(ShadowAlarmManager alarms) {
        List<ShadowAlarmManager.ScheduledAlarm> reminders = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (BYNotificationReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                reminders.add(alarm);
            }
        }
        return reminders;
    }

    /** One repeating wake-up alarm, next at the local time within a day from now. */
    private static void assertDailyAt(ShadowAlarmManager alarms, int hour, int minute) {
        // Exactly one reminder alarm, so rescheduling replaced the old alarm instead of adding a
        // second.
        assertEquals(1, reminders(alarms).size());
        ShadowAlarmManager.ScheduledAlarm alarm = reminders(alarms).get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isImmutable());
        long now = System.currentTimeMillis();
        // The next trigger is strictly after now and at most one day ahead. For example, at 19:00
        // with a time of 18:05, the alarm must fire tomorrow at 18:05, 23 h 5 min away.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        // A Calendar in the default time zone checks the trigger against local time, not UTC.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }
}

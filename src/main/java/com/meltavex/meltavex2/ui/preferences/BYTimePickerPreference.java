/*
 * A DialogPreference whose dialog is a TimePicker that follows the device's 12- or 24-hour
 * setting. Opening the dialog loads the persisted "hour:minute" string, or the default-time
 * resource when nothing is stored. Confirming it saves the new value and reschedules the reminder
 * through BYNotificationCenter. The picker field is created in onCreateDialogView, so
 * onBindDialogView and onDialogClosed depend on that call having come first.
 */
package com.meltavex.meltavex2.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.notifications.BYNotificationCenter;

/**
 * Picks the time of the daily learning reminder. The time is stored as "H:M" (e.g. "9:5") and the
 * reminder alarm is moved to it at once.
 */
public class BYTimePickerPreference extends DialogPreference {

    private TimePicker timePicker;
    /**
     * Serves as the fallback when nothing is persisted and when the XML gives no default, so it
     * must have the same "H:M" form that onBindDialogView splits and parses.
     */
    private String defaultTime;

    public BYTimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultTime = context.getString(R.string.default_notification_time);
    }

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        return timePicker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Expects one colon with a number on each side; for example, "9:5" gives hour 9 and minute
        // 5.
        final String[] time = getPersistedString(defaultTime).split(":");
        timePicker.setHour(Integer.parseInt(time[0]));
        timePicker.setMinute(Integer.parseInt(time[1]));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult) {
            return;
        }
        final int hour = timePicker.getHour();
        final int minute = timePicker.getMinute();
        // Minutes are not zero-padded, so 9:05 is stored as "9:5", which the split and parseInt in
        // onBindDialogView read back unchanged.
        final String value = hour + ":" + minute;
        // A value the change listener rejects is neither saved nor applied to the alarm.
        if (callChangeListener(value)) {
            persistString(value);
            BYNotificationCenter.setNotificationTime(hour, minute, getContext());
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        final String value = a.getString(index);
        return value != null ? value : defaultTime;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Writes the default only when there is nothing to restore, so an existing value is kept.
        if (!restoreValue && defaultValue != null) {
            persistString((String) defaultValue);
        }
    }
}

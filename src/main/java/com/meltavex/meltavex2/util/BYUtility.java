package com.meltavex.meltavex2.util;

import android.content.Context;

import com.meltavex.meltavex2.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small date helpers.
 */
public class BYUtility {

    private static final Pattern ISO8601_PERIOD =
            Pattern.compile("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?");

    /**
     * Today's local midnight (start of the day) in epoch milliseconds.
     */
    public static long getCurrentLocalMidnightInMillis() {
        return getLocalMidnightInMillis(System.currentTimeMillis());
    }

    /**
     * The local midnight that starts the day of the given time, in epoch milliseconds.
     */
    public static long getLocalMidnightInMillis(long time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Tomorrow's local midnight in epoch milliseconds.
     */
    public static long getNextLocalMidnightInMillis() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getCurrentLocalMidnightInMillis());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Words for an ISO 8601 period as the store gives it, e.g. "P1W" gives "1 week" and "P1M2D"
     * gives "1 month 2 days". Text that is no such period is returned as it is.
     */
    public static String createStringFromISO8601(String period, Context context) {
        if (period == null) {
            return "";
        }
        final Matcher matcher = ISO8601_PERIOD.matcher(period.trim());
        if (!matcher.matches()) {
            return period;
        }
        final int[] plurals = {R.plurals.period_years, R.plurals.period_months, R.plurals.period_weeks,
                R.plurals.period_days};
        final List<String> parts = new ArrayList<>();
        for (int i = 0; i < plurals.length; i++) {
            final String value = matcher.group(i + 1);
            if (value != null) {
                final int count = Integer.parseInt(value);
                parts.add(context.getResources().getQuantityString(plurals[i], count, count));
            }
        }
        return parts.isEmpty() ? period : android.text.TextUtils.join(" ", parts);
    }
}

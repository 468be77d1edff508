/*
 * Computes in the constructor, for today and each of the six days before, the number of answers
 * and the seconds of learning, by matching each history's date exactly against UTC midnights.
 * Index 0 is today and index 6 is six days ago. getRows prints one line per day, newest first,
 * with the time in whole minutes.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYLearnHistory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Answers and learn time on each of the last seven days, from the learn history of the learn
 * method (its days are keyed by UTC midnight).
 */
public class BYStatisticsDiligenceDataSource extends BYStatisticsDataSource {

    static final int DAYS = 7;

    /**
     * days[i] is the UTC midnight i days before today; answers and seconds share the same index.
     */
    private final long[] days = new long[DAYS];
    private final int[] answers = new int[DAYS];
    private final long[] seconds = new long[DAYS];

    private BYStatisticsDiligenceDataSource(int learnMethodId) {
        // Midnight is taken in UTC because history days are keyed by UTC midnight, and the match
        // below is an exact equality test.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < DAYS; i++) {
            // Steps back by fixed 24-hour units, which is exact in UTC; for example, i = 2 gives
            // midnight two days ago.
            days[i] = today.getTimeInMillis() - i * DAY_MS;
        }
        for (BYLearnHistory history : MeltaVex2.dataManager().getLearnHistoryDAO()
                .loadLocalLearnHistories(learnMethodId)) {
            for (int i = 0; i < DAYS; i++) {
                // A history dated at any other instant is ignored, and several histories on the
                // same day are added together.
                if (history.getDate() == days[i]) {
                    answers[i] += history.getRightAnsweredCount() + history.getWrongAnsweredCount();
                    seconds[i] += history.getDuration();
                }
            }
        }
    }

    public static BYStatisticsDiligenceDataSource createStatisticsDataSource(Activity activity, int learnMethodId) {
        return new BYStatisticsDiligenceDataSource(learnMethodId);
    }

    @Override
    int getTitle() {
        return R.string.statistics_diligence;
    }

    @Override
    List<String> getRows(Context context) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < DAYS; i++) {
            String day = DateUtils.formatDateTime(context, days[i],
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_UTC);
            // Integer division truncates, so 119 seconds shows as 1 minute; FORMAT_UTC keeps the
            // displayed date on the UTC day that was matched.
            rows.add(context.getString(R.string.statistics_day_diligence, day, answers[i], seconds[i] / 60));
        }
        return rows;
    }
}

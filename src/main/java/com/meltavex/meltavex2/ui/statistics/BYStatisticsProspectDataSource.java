/*
 * Predicts how many learned cards in the chosen scope fall due on each of seven local days,
 * starting today. The constructor reads one interval per box from the settings. For each card, it
 * adds the interval for the card's box to the day offset of its last-learned date from today's
 * local midnight. Offsets 0 to 6 are counted, negative offsets are counted as today, and larger
 * ones are dropped. getRows prints each day with its count.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnMethod;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.util.BYUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Learned cards that fall due today and on each of the next six days: a card is due when the
 * long-term interval of its box (settings box_1_days..box_6_days) has passed since it was last
 * learned. Cards due earlier count for today.
 */
public class BYStatisticsProspectDataSource extends BYStatisticsDataSource {

    static final int DAYS = 7;

    /**
     * Local midnight at the time of creation; both the day offsets and the row dates are measured
     * from it.
     */
    private final long today;
    private final int[] dueCards = new int[DAYS];

    private BYStatisticsProspectDataSource(int learnMethodId, BYCategory category, BYLesson lesson) {
        today = BYUtility.getLocalMidnightInMillis(System.currentTimeMillis());
        int[] boxDays = new int[BYLearnMethod.NUMBER_OF_BOXES];
        for (int box = 0; box < boxDays.length; box++) {
            // Builds the keys "box_1_days", "box_2_days" and so on, one for each box.
            boxDays[box] = MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("box_" + (box + 1) + "_days");
        }
        for (BYFilecardRepresentation filecard : loadFilecards(learnMethodId, category, lesson)) {
            // A card that has never been learned has no due date and is left out.
            if (filecard.getLastLearned() == 0) {
                continue;
            }
            int box = Math.max(0, Math.min(filecard.getBox(), boxDays.length - 1));
            long learnedDay = BYUtility.getLocalMidnightInMillis(filecard.getLastLearned());
            // Rounding the millisecond difference gives whole days even across 23- or 25-hour
            // days. For example, a card learned 2 days ago in a box with a 3-day interval gives -2
            // + 3 = 1, which is tomorrow.
            long inDays = Math.round((learnedDay - today) / (double) DAY_MS) + boxDays[box];
            if (inDays < DAYS) {
                // An overdue card, for example with an offset of -4, is counted as due today.
                dueCards[(int) Math.max(0, inDays)]++;
            }
        }
    }

    public static BYStatisticsProspectDataSource createStatisticsDataSource(Activity activity, int learnMethodId,
                                                                            BYCategory category, BYLesson lesson) {
        return new BYStatisticsProspectDataSource(learnMethodId, category, lesson);
    }

    @Override
    int getTitle() {
        return R.string.statistics_prospect;
    }

    @Override
    List<String> getRows(Context context) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < DAYS; i++) {
            // Adding half a day puts the time at about midday, so the formatted date stays on the
            // intended local day even when a daylight-saving change makes a day shorter or longer.
            String day = DateUtils.formatDateTime(context, today + i * DAY_MS + DAY_MS / 2,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
            rows.add(context.getString(R.string.statistics_day_prospect, day, dueCards[i]));
        }
        return rows;
    }
}

/*
 * Counts the cards returned by loadFilecards in the constructor, one counter per box, and splits
 * them into learned and unlearned by whether a last-learned time is set. The three factories
 * choose the scope: every category (both null), one category, or one lesson with its sub-lessons.
 * Each card falls in exactly one box slot and in exactly one of the two totals, so the box counts
 * add up to learned plus unlearned. getRows lists the boxes numbered from 1, then the two totals.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.app.Activity;
import android.content.Context;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnMethod;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYLesson;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards per box, learned and not yet learned cards, for everything, a category or a lesson.
 */
public class BYStatisticsOverviewDataSource extends BYStatisticsDataSource {

    /**
     * One slot per box of the learn method, indexed from 0.
     */
    private final int[] cardsPerBox = new int[BYLearnMethod.NUMBER_OF_BOXES];
    private int learned;
    private int unlearned;

    private BYStatisticsOverviewDataSource(int learnMethodId, BYCategory category, BYLesson lesson) {
        for (BYFilecardRepresentation filecard : loadFilecards(learnMethodId, category, lesson)) {
            // Out-of-range box numbers are clamped, so a box of -1 is counted in slot 0 and one
            // past the end is counted in the last slot.
            cardsPerBox[Math.max(0, Math.min(filecard.getBox(), cardsPerBox.length - 1))]++;
            // A last-learned value of 0 or less counts as never learned.
            if (filecard.getLastLearned() > 0) {
                learned++;
            } else {
                unlearned++;
            }
        }
    }

    public static BYStatisticsOverviewDataSource createStatisticsDataSource(Activity activity, int learnMethodId) {
        return new BYStatisticsOverviewDataSource(learnMethodId, null, null);
    }

    public static BYStatisticsOverviewDataSource createStatisticsDataSource(Activity activity, int learnMethodId,
                                                                            BYCategory category) {
        return new BYStatisticsOverviewDataSource(learnMethodId, category, null);
    }

    public static BYStatisticsOverviewDataSource createStatisticsDataSource(Activity activity, int learnMethodId,
                                                                            BYLesson lesson) {
        return new BYStatisticsOverviewDataSource(learnMethodId, null, lesson);
    }

    @Override
    int getTitle() {
        return R.string.statistics_overview;
    }

    @Override
    List<String> getRows(Context context) {
        List<String> rows = new ArrayList<>();
        for (int box = 0; box < cardsPerBox.length; box++) {
            // Slot 0 is shown as box 1.
            rows.add(context.getString(R.string.statistics_box, box + 1, cardsPerBox[box]));
        }
        rows.add(context.getString(R.string.statistics_learned, learned));
        rows.add(context.getString(R.string.statistics_unlearned, unlearned));
        return rows;
    }
}

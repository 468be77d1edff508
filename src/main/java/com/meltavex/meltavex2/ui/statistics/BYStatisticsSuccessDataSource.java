/*
 * Adds up right and wrong answers from every local learn history of the learn method in the
 * constructor. getRows shows both totals and, when there has been at least one answer, the success
 * rate as a rounded percentage.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.app.Activity;
import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYLearnHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Right and wrong answers over the whole learn history of the learn method.
 */
public class BYStatisticsSuccessDataSource extends BYStatisticsDataSource {

    private int right;
    private int wrong;

    private BYStatisticsSuccessDataSource(int learnMethodId) {
        for (BYLearnHistory history : MeltaVex2.dataManager().getLearnHistoryDAO()
                .loadLocalLearnHistories(learnMethodId)) {
            right += history.getRightAnsweredCount();
            wrong += history.getWrongAnsweredCount();
        }
    }

    public static BYStatisticsSuccessDataSource createStatisticsDataSource(Activity activity, int learnMethodId) {
        return new BYStatisticsSuccessDataSource(learnMethodId);
    }

    @Override
    int getTitle() {
        return R.string.statistics_success;
    }

    @Override
    List<String> getRows(Context context) {
        List<String> rows = new ArrayList<>();
        rows.add(context.getString(R.string.statistics_right, right));
        rows.add(context.getString(R.string.statistics_wrong, wrong));
        // Without any answers the rate would divide by zero, so that row is left out. For example,
        // 2 right and 1 wrong give 66.67, which rounds to 67.
        if (right + wrong > 0) {
            rows.add(context.getString(R.string.statistics_success_rate, Math.round(100f * right / (right + wrong))));
        }
        return rows;
    }
}

package com.meltavex.meltavex2.logical.learnmethod;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.util.BYUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-term memory (learn method 1): a session holds the cards that are due, i.e. whose box
 * interval (settings box_1_days..box_6_days for boxes 0..5) has passed since they were last
 * learned, followed by never learned cards up to filecards_per_day_longterm new cards per day
 * (-1 = no limit). At the end the screen shows the "finished" message.
 */
public class BYLearnMethodLongTermMemory extends BYLearnMethod {

    private static final String PREF_NEW_CARDS_DAY = "longterm_new_cards_day";
    private static final String PREF_NEW_CARDS_COUNT = "longterm_new_cards_count";

    @Override
    public int getLearnMethodId() {
        return 1;
    }

    @Override
    protected void prepareSession() {
        long today = BYUtility.getLocalMidnightInMillis(System.currentTimeMillis());
        List<BYFilecardRepresentation> newCards = new ArrayList<>();
        for (BYFilecardRepresentation filecard : filecards) {
            if (filecard.getLastLearned() == 0) {
                newCards.add(filecard);
            } else {
                int box = Math.max(0, Math.min(filecard.getBox(), NUMBER_OF_BOXES - 1));
                long days = Math.round((today - BYUtility.getLocalMidnightInMillis(filecard.getLastLearned())) / 86400000d);
                if (days >= loadSetting("box_" + (box + 1) + "_days")) {
                    queue.add(filecard);
                }
            }
        }

        int newPerDay = loadSetting("filecards_per_day_longterm");
        int allowed = newPerDay < 0 ? newCards.size() : Math.max(0, newPerDay - newCardsLearnedToday());
        queue.addAll(newCards.subList(0, Math.min(allowed, newCards.size())));
    }

    @Override
    public void markCurrentFilecard(boolean answeredRight) {
        BYFilecardRepresentation filecard = getCurrentFilecard();
        if (filecard != null && filecard.getLastLearned() == 0) {
            countNewCardLearnedToday();
        }
        super.markCurrentFilecard(answeredRight);
    }

    @Override
    protected int getFinishedMessageId() {
        return BYLearnController.MSG_LONG_TERM_MEMORY_FINISHED;
    }

    /**
     * New cards first learned today, kept in the app's preferences as (day, count).
     */
    private static int newCardsLearnedToday() {
        SharedPreferences prefs = preferences();
        if (prefs.getLong(PREF_NEW_CARDS_DAY, 0) != BYUtility.getLocalMidnightInMillis(System.currentTimeMillis())) {
            return 0;
        }
        return prefs.getInt(PREF_NEW_CARDS_COUNT, 0);
    }

    private static void countNewCardLearnedToday() {
        int count = newCardsLearnedToday() + 1;
        preferences().edit()
                .putLong(PREF_NEW_CARDS_DAY, BYUtility.getLocalMidnightInMillis(System.currentTimeMillis()))
                .putInt(PREF_NEW_CARDS_COUNT, count)
                .apply();
    }

    private static SharedPreferences preferences() {
        return MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
    }
}

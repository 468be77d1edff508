/*
 * Stores a demo user, one lesson with three cards (two learned, one not) and one learn-history
 * entry for today, then reaches the statistics screen through the home drawer and the catalog
 * list. It collects the text of every TextView on that screen into one list. The overview,
 * diligence and prospect sections are then checked by finding each heading's text and reading the
 * rows that follow it. The checks therefore depend on each heading being directly followed by its
 * rows in that list.
 */
package com.meltavex.meltavex2.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLearnHistory;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.BYHomeActivity;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void drawerStatisticsShowTheFiguresOfTheStoredLearnData() {
        AppTestSupport.storeDemoUser();
        BYCategory category = LearningData.category("Sports");
        BYLesson lesson = LearningData.lesson(category, "Rules");
        long now = System.currentTimeMillis();
        // The assertions below show how these calls land in the boxes: the card passed 1 counts in
        // box 2, and the card passed 0 counts in box 1 together with the unlearned card.
        LearningData.learned(0, LearningData.text(lesson, "offside?", "yes"), 1, now);
        LearningData.learned(0, LearningData.text(lesson, "penalty?", "eleven metres"), 0, now);
        LearningData.text(lesson, "corner?", "a kick");
        BYLearnHistory today = new BYLearnHistory();
        // The history date is today's midnight in UTC. Right 3 and wrong 1 give 4 answers and 3 /
        // 4 = 75% success, and the duration of 125 is expected to show as 2 min.
        Calendar utcMidnight = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcMidnight.setTimeInMillis(now);
        utcMidnight.set(Calendar.HOUR_OF_DAY, 0);
        utcMidnight.set(Calendar.MINUTE, 0);
        utcMidnight.set(Calendar.SECOND, 0);
        utcMidnight.set(Calendar.MILLISECOND, 0);
        today.setDate(utcMidnight.getTimeInMillis());
        today.setRightAnsweredCount(3);
        today.setWrongAnsweredCount(1);
        today.setDuration(125);
        MeltaVex2.dataManager().getLearnHistoryDAO().saveLearnHistory(today);

        BYHomeActivity home = Robolectric.buildActivity(BYHomeActivity.class).setup().get();
        Intent catalog = AppTestSupport.fromDrawer(home, R.id.menu_catalog_lesson_statistics);
        BYListActivity list = Robolectric.buildActivity(BYListActivity.class, catalog).setup().get();
        // Running the looper lets the list activity start the statistics screen, and the shadow
        // hands back that pending intent.
        AppTestSupport.idle();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(BYStatisticsActivity.class.getName(), intent.getComponent().getClassName());
        BYStatisticsActivity statistics = Robolectric.buildActivity(BYStatisticsActivity.class, intent).setup().get();

        List<String> rows = new ArrayList<>();
        // The subList checks below read rows by offset from a heading, so they rely on the rows
        // coming out in layout order.
        for (View view : AppTestSupport.views(statistics.getWindow().getDecorView())) {
            if (view instanceof TextView) {
                rows.add(((TextView) view).getText().toString());
            }
        }
        // The three rows after the overview heading are the box counts; the learned/not-learned
        // and answer rows are only checked for presence.
        int overview = rows.indexOf(statistics.getString(R.string.statistics_overview));
        assertEquals(List.of("Box 1: 2 cards", "Box 2: 1 cards", "Box 3: 0 cards"), rows.subList(overview + 1, overview + 4));
        assertTrue(rows.toString(), rows.containsAll(List.of("Learned: 2 cards", "Not learned yet: 1 cards",
                "Right answers: 3", "Wrong answers: 1", "Success rate: 75%")));
        int diligence = rows.indexOf(statistics.getString(R.string.statistics_diligence));
        assertTrue(rows.get(diligence + 1), rows.get(diligence + 1).endsWith(": 4 answers, 2 min"));
        int prospect = rows.indexOf(statistics.getString(R.string.statistics_prospect));
        List<String> due = new ArrayList<>();
        // Takes the seven day rows after the prospect heading and keeps only the text after the
        // last ": ", so the day labels themselves are never compared. Only the two learned cards
        // appear; the unlearned card is due on none of the seven days.
        for (String row : rows.subList(prospect + 1, prospect + 8)) {
            due.add(row.substring(row.lastIndexOf(": ") + 2));
        }
        // box 1 is due after 1 day, box 2 after 3 days
        assertEquals(List.of("0 cards due", "1 cards due", "0 cards due", "1 cards due", "0 cards due",
                "0 cards due", "0 cards due"), due);
    }
}

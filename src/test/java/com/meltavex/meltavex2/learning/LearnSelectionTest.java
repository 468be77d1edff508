/*
 * Seeds a category, lessons and text cards with learning progress, opens the learn-selection
 * screen and checks what its page shows. That covers each lesson's learned percentage, the card
 * count on the start button, and the dialog the button raises when nothing is selected, too few
 * cards are selected, or nothing is due. The first test reaches the screen from the home drawer
 * and selects lessons by tapping their names. The second stores a selection and a current engine
 * beforehand, and builds a fresh activity after changing progress so the count is read again.
 */
package com.meltavex.meltavex2.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.BYHomeActivity;
import com.meltavex.meltavex2.ui.BYLearnSelectionActivity;
import com.meltavex.meltavex2.ui.BYLearningActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LearnSelectionTest {

    @Test
    public void drawerOpensSelectionWhereTappedLessonsAreStoredAndLearningStarts() {
        AppTestSupport.storeDemoUser();
        BYCategory biology = LearningData.category("Biology");
        BYLesson cells = LearningData.lesson(biology, "Cells");
        BYLesson plants = LearningData.lesson(biology, "Plants");
        // Each lesson gets three text cards; only the first cells card is recorded as learned.
        for (int i = 0; i < 3; i++) {
            BYFilecard card = LearningData.text(cells, "cell question " + i, "cell answer " + i);
            LearningData.text(plants, "plant question " + i, "plant answer " + i);
            if (i == 0) {
                // one of three cards in the last box: the lesson is a third learned
                LearningData.learned(0, card, 5, System.currentTimeMillis());
            }
        }

        BYHomeActivity home = Robolectric.buildActivity(BYHomeActivity.class).setup().get();
        Intent intent = AppTestSupport.fromDrawer(home, R.id.menu_catalog_lesson_learn);
        assertEquals(BYLearnSelectionActivity.class.getName(), intent.getComponent().getClassName());

        BYLearnSelectionActivity selection = Robolectric.buildActivity(BYLearnSelectionActivity.class, intent)
                .setup().get();
        // Lets work posted during setup run before any view on the page is read.
        AppTestSupport.idle();
        TabLayout tabs = selection.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());

        // The first tab is selected, and its page is taken from the first fragment in the fragment
        // manager.
        android.view.View page = selection.getSupportFragmentManager().getFragments().get(0).getView();
        Spinner spinner = page.findViewById(R.id.category_spinner);
        assertEquals(biology, spinner.getSelectedItem());
        assertNotNull(AppTestSupport.text(page, "Cells"));
        // One of three cards learned is shown as 33 percent for cells, and plants show 0, both
        // through the percent string.
        assertNotNull(AppTestSupport.text(page, selection.getString(R.string.percent, 33)));
        assertNotNull(AppTestSupport.text(page, selection.getString(R.string.percent, 0)));

        Button start = page.findViewById(R.id.btn_start_learning);
        // With no lesson selected, starting must raise the no-selection dialog instead of
        // launching learning.
        LearningUi.click(start);
        assertNotNull(LearningUi.dialog(selection, "noLearnSelectionDialog"));

        // Tapping a lesson's name stores it in the category's selection for method 0.
        AppTestSupport.tap(page, "Cells");
        assertEquals(List.of(cells.getLessonId()), LearningData.selection(biology, 0));
        assertEquals("Learn 3 cards", start.getText().toString());
        LearningUi.click(start);
        // Three selected cards are still refused as too few, while six start the learning screen,
        // so the screen's minimum lies between 4 and 6.
        assertNotNull(LearningUi.dialog(selection, "notEnoughCardsToLearnDialog"));

        AppTestSupport.tap(page, "Plants");
        assertEquals(List.of(cells.getLessonId(), plants.getLessonId()), LearningData.selection(biology, 0));
        assertEquals("Learn 6 cards", start.getText().toString());
        LearningUi.click(start);
        Intent learning = shadowOf(selection).getNextStartedActivity();
        assertEquals(BYLearningActivity.class.getName(), learning.getComponent().getClassName());
    }

    @Test
    public void longTermCountsTheDueCardsAndSaysWhenNothingIsDue() {
        AppTestSupport.storeDemoUser();
        BYCategory english = LearningData.category("English");
        BYLesson verbs = LearningData.lesson(english, "Verbs");
        long now = System.currentTimeMillis();
        // Two days in milliseconds: 2 × 24 × 3600 × 1000 = 172,800,000. The 1000L makes the whole
        // product a long.
        long twoDaysAgo = now - 2 * 24 * 3600 * 1000L;
        BYFilecard learnedToday = LearningData.text(verbs, "go", "went");
        BYFilecard dueAfterADay = LearningData.text(verbs, "see", "saw");
        BYFilecard dueAfterThreeDays = LearningData.text(verbs, "eat", "ate");
        BYFilecard neverLearned = LearningData.text(verbs, "run", "ran");
        // The count of 2 below is the box-0 card learned two days ago plus the never-learned card.
        // Once both are recorded as learned in box 1 now, the count drops to 0, while the other
        // two cards are left unchanged.
        LearningData.learned(1, learnedToday, 0, now);
        LearningData.learned(1, dueAfterADay, 0, twoDaysAgo);
        LearningData.learned(1, dueAfterThreeDays, 1, twoDaysAgo);
        LearningData.select(english, 1, verbs);
        // The selection and current engine are stored before the activity is built, so the screen
        // reads them during setup.
        MeltaVex2.dataManager().getSettingsDAO().saveValue(1, "current_learnengine");

        BYLearnSelectionActivity selection = Robolectric.buildActivity(BYLearnSelectionActivity.class).setup().get();
        AppTestSupport.idle();
        Button start = LearningUi.selectionPage(selection, 1).findViewById(R.id.btn_start_learning);
        assertEquals("Learn 2 cards", start.getText().toString());

        LearningData.learned(1, dueAfterADay, 1, now);
        LearningData.learned(1, neverLearned, 1, now);
        // A new activity is built so the count is computed again from the updated progress.
        selection = Robolectric.buildActivity(BYLearnSelectionActivity.class).setup().get();
        AppTestSupport.idle();
        start = LearningUi.selectionPage(selection, 1).findViewById(R.id.btn_start_learning);
        assertEquals("Learn 0 cards", start.getText().toString());
        LearningUi.click(start);
        // The selection is still in place but nothing is due, so the button raises the
        // nothing-to-learn dialog rather than the too-few-cards one.
        assertNotNull(LearningUi.dialog(selection, "nothingToLearnDialog"));
    }
}

package com.meltavex.meltavex2.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.learning.LearningData;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.BYListActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The learn-selection button of a lesson row puts the lesson into its category's learn selection
 * for the current learn method and takes it out again; the selection is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonLearnSelectionTest {

    @Test
    public void theLessonButtonTogglesTheStoredLearnSelection() {
        BYCategory biology = LearningData.category("Biology");
        BYLesson cells = CatalogData.lesson(biology, null, "Cells", 0);
        BYLesson plants = CatalogData.lesson(biology, null, "Plants", 1);
        CatalogData.card(plants, "Photosynthesis?", 0);
        BYListActivity catalog = CatalogData.openCatalog().get();
        CatalogData.tapRow(catalog, 0);
        int method = catalog.getCurrentListFragment().getLearnMethodId();
        assertFalse(shownSelected(catalog, 2));

        CatalogData.row(catalog, 2).findViewById(R.id.lessons_listitem_button).performClick();
        assertTrue(shownSelected(catalog, 2));
        assertEquals(Arrays.asList(plants.getLessonId()),
                MeltaVex2.dataManager().getLearnSelectionDAO().loadLearnSelection(biology, method).getLessonIds());
        assertEquals(Arrays.asList(plants.getLessonId()),
                MeltaVex2.dataManager().getStatisticsOverviewDAO().loadLessonIdsInSelection(biology, method));
        assertTrue("marked for the next upload",
                MeltaVex2.dataManager().getLearnSelectionDAO().loadLearnSelection(biology, method).isChanged());

        // the stored selection shows again when the list is rebuilt
        catalog.onBackPressed();
        CatalogData.tapRow(catalog, 0);
        assertTrue(shownSelected(catalog, 2));
        assertFalse(shownSelected(catalog, 1));

        CatalogData.row(catalog, 1).findViewById(R.id.lessons_listitem_button).performClick();
        CatalogData.row(catalog, 2).findViewById(R.id.lessons_listitem_button).performClick();
        assertEquals(Arrays.asList(cells.getLessonId()),
                MeltaVex2.dataManager().getLearnSelectionDAO().loadLearnSelection(biology, method).getLessonIds());
        CatalogData.row(catalog, 1).findViewById(R.id.lessons_listitem_button).performClick();
        assertEquals(Collections.emptyList(),
                MeltaVex2.dataManager().getLearnSelectionDAO().loadLearnSelection(biology, method).getLessonIds());
        assertFalse(shownSelected(catalog, 1));
    }

    /**
     * Whether the row's button shows its lesson as selected (the button keeps the flag as its
     * text, drawn at size 0). With SHOW_LEARNMODE_SELECTION, the learn-mode screen takes over the
     * selection and the button is hidden; otherwise its image follows the flag.
     */
    private static boolean shownSelected(BYListActivity catalog, int row) {
        Button button = CatalogData.row(catalog, row).findViewById(R.id.lessons_listitem_button);
        boolean selected = Boolean.parseBoolean(button.getText().toString());
        if (BuildConfig.SHOW_LEARNMODE_SELECTION) {
            assertEquals(View.GONE, button.getVisibility());
        } else {
            assertEquals(selected ? R.drawable.ic_tick_selected_green : R.drawable.ic_tick,
                    shadowOf(button.getBackground()).getCreatedFromResId());
        }
        return selected;
    }
}

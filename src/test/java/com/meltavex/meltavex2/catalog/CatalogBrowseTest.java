/*
 * Stores catalog data through the DAOs and walks the catalog list screen: category rows with
 * lesson counts, a category's lessons, a lesson's sub-lessons followed by its cards, and back
 * navigation. Two tests cover cards beyond the first page of 20: scrolling near the end pulls in
 * the next 20, and coming back from the card preview loads up to the card last shown and checks
 * its row. The last test opens a category by id, recreates the activity and expects a single list
 * fragment.
 */
package com.meltavex.meltavex2.catalog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.learning.LearningData;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.BYListFragment;
import com.meltavex.meltavex2.ui.filecards.BYPreviewFilecardActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Browsing the catalog: categories with their lesson counts, a category's lessons, a lesson's
 * sub-lessons and cards, and cards past the first page of 20.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogBrowseTest {

    @Test
    public void browsesCategoriesLessonsSubLessonsAndCards() {
        BYCategory biology = LearningData.category("Biology");
        LearningData.category("Art");
        BYCategory exam = LearningData.category("Final exam");
        exam.setExamCategory(true);
        // The exam flag only counts once written back through updateCategory; with no lessons this
        // category is then left out of the list.
        MeltaVex2.dataManager().getCategoryDAO().updateCategory(exam);
        BYLesson cells = CatalogData.lesson(biology, null, "Cells", 0);
        CatalogData.lesson(biology, null, "Plants", 1);
        BYLesson membranes = CatalogData.lesson(biology, cells, "Membranes", 0);
        CatalogData.card(membranes, "Lipid bilayer?", 0);
        CatalogData.card(cells, "What is a cell?", 0);
        CatalogData.card(cells, "Who found cells?", 1);
        BYLesson deleted = CatalogData.lesson(biology, null, "Old notes", 2);
        // The deleted lesson is still stored, which is why Biology shows 2 lessons and not 3.
        MeltaVex2.dataManager().getLessonDAO().deleteLesson(deleted);

        BYListActivity catalog = CatalogData.openCatalog().get();
        // an exam category without lessons is left out; deleted lessons are not counted
        assertEquals(Arrays.asList("Art / 0 lessons", "Biology / 2 lessons"), CatalogData.rows(catalog));

        // Categories are listed Art, Biology, so row 1 is Biology.
        CatalogData.tapRow(catalog, 1);
        assertEquals("Biology", catalog.getTitle().toString());
        // The first row is a spacer with no readable text. Cells counts its 1 sub-lesson; its own
        // 2 cards plus Membranes' 1 give 3 cards in total.
        assertEquals(Arrays.asList("",
                "Cells / 1 lesson (1 in total), 2 cards (3 in total)",
                "Plants / 0 lessons (0 in total), 0 cards (0 in total)"), CatalogData.rows(catalog));

        // Row 1 is Cells, just below the spacer.
        CatalogData.tapRow(catalog, 1);
        assertEquals("Cells", catalog.getTitle().toString());
        // Sub-lessons are listed before the lesson's own cards.
        assertEquals(Arrays.asList("",
                "Membranes / 0 lessons (0 in total), 1 card (1 in total)",
                "What is a cell?", "Who found cells?"), CatalogData.rows(catalog));

        // back returns to the category's lessons
        catalog.onBackPressed();
        assertEquals("Biology", catalog.getTitle().toString());
        // The spacer and the two lessons again.
        assertEquals(3, CatalogData.rows(catalog).size());
    }

    @Test
    public void cardsPastTheFirstTwentyLoadWhenScrolledToOrSelected() {
        BYCategory biology = LearningData.category("Biology");
        BYLesson cells = CatalogData.lesson(biology, null, "Cells", 0);
        // orderId equals the index, so cards are listed Card 0 to Card 44.
        for (int i = 0; i < 45; i++) {
            CatalogData.card(cells, "Card " + i, i);
        }
        ActivityController<BYListActivity> controller = CatalogData.openCatalog();
        BYListActivity catalog = controller.get();
        CatalogData.tapRow(catalog, 0);
        // Row 0 is the only category, Biology; row 1 is Cells below the spacer.
        CatalogData.tapRow(catalog, 1);
        ListView list = CatalogData.list(catalog);
        // Only the first page of 20 of the 45 cards is loaded.
        assertEquals(20, list.getAdapter().getCount());

        // scrolling near the end of the loaded cards loads the next 20
        list.setSelection(17);
        CatalogData.idle();
        assertEquals(40, list.getAdapter().getCount());
        // Position 39 holds Card 39 because cards keep their orderId order.
        assertEquals("Card 39", CatalogData.texts(list.getAdapter().getView(39, null, list)).get(0));

        // back from the preview of card 42, the list loads up to it and checks it
        list.setSelection(0);
        // Row 2 is Card 2 here, as Cells has no sub-lessons; the preview opens on pager item 2.
        CatalogData.tapRow(catalog, 2);
        Intent preview = shadowOf(catalog).getNextStartedActivity();
        // The catalog is paused and stopped as the preview covers it; the restart later is what
        // makes it reload.
        controller.pause().stop();
        ActivityController<BYPreviewFilecardActivity> previewController =
                Robolectric.buildActivity(BYPreviewFilecardActivity.class, preview).setup();
        ViewPager pager = previewController.get().findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        // The preview pages over all 45 cards, even though the list had only 40 loaded.
        assertEquals(45, pager.getAdapter().getCount());
        // Moving to card 42, past the 40 loaded, makes the list load all 45 on return; idling lets
        // the page change land before the preview is destroyed.
        pager.setCurrentItem(42);
        CatalogData.idle();
        previewController.pause().stop().destroy();
        controller.restart().start().resume();
        list = CatalogData.list(catalog);
        assertEquals(45, list.getAdapter().getCount());
        assertEquals(42, list.getCheckedItemPosition());
    }

    @Test
    public void backFromThePreviewChecksTheLastCardBelowSubLessons() {
        BYCategory biology = LearningData.category("Biology");
        BYLesson cells = CatalogData.lesson(biology, null, "Cells", 0);
        CatalogData.lesson(biology, cells, "Membranes", 0);
        CatalogData.card(cells, "What is a cell?", 0);
        CatalogData.card(cells, "What is a nucleus?", 1);
        BYFilecard last = CatalogData.card(cells, "Who found cells?", 2);
        ActivityController<BYListActivity> controller = CatalogData.openCatalog();
        BYListActivity catalog = controller.get();
        CatalogData.tapRow(catalog, 0);
        CatalogData.tapRow(catalog, 1);
        // a spacer and the sub-lesson come before the cards
        CatalogData.tapRow(catalog, 4);
        Intent preview = shadowOf(catalog).getNextStartedActivity();
        controller.pause().stop();
        Robolectric.buildActivity(BYPreviewFilecardActivity.class, preview).setup().pause().stop().destroy();
        controller.restart().start().resume();
        CatalogData.idle();
        assertEquals(4, CatalogData.list(catalog).getCheckedItemPosition());
        // The fragment's current card is the same card whose row is checked.
        assertEquals(last.getFilecardId(), catalog.getCurrentListFragment().getFilecard().getFilecardId());
    }

    @Test
    public void aCategoryOpenedByIdKeepsOneListWhenRecreated() {
        BYCategory biology = LearningData.category("Biology");
        CatalogData.lesson(biology, null, "Cells", 0);
        // No catalog is opened through openCatalog here, so the user is stored by hand before the
        // activity is built.
        AppTestSupport.storeLoggedInUser("anna@example.org", "secret", "17");
        ActivityController<BYListActivity> controller = Robolectric.buildActivity(BYListActivity.class,
                new Intent().putExtra("categoryID", biology.getCategoryId())).setup();
        // recreate goes through saving and restoring state; counting the list fragments afterwards
        // shows the restored fragment is not joined by a second new one.
        controller.recreate();
        CatalogData.idle();
        long lists = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof BYListFragment).count();
        assertEquals(1, lists);
        assertEquals("Biology", controller.get().getTitle().toString());
    }
}

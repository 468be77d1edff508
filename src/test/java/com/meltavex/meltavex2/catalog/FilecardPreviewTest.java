/*
 * Builds a lesson of text cards in the catalog, then drives the create, preview, edit, favourite
 * and delete paths. After each step it checks both the screen and the stored cards through the
 * data manager's DAOs. Activities are moved through their lifecycle by hand with
 * ActivityControllers: the catalog is paused and stopped while a form or preview runs, then
 * restarted, so its resume path reloads the rows the user would see on return. openPreview starts
 * the preview from a tapped row, and currentPage finds the fragment the pager is showing.
 */
package com.meltavex.meltavex2.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.learning.LearningData;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.filecards.BYFilecardSlidePageFragment;
import com.meltavex.meltavex2.ui.filecards.BYFilecardWebviewFormActivity;
import com.meltavex.meltavex2.ui.filecards.BYPreviewFilecardActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Text cards: created with the form from the lesson's menu, previewed in the pager from a tapped
 * card, edited from the preview, marked favourite and deleted there.
 */
@RunWith(RobolectricTestRunner.class)
public class FilecardPreviewTest {

    @Test
    public void createsATextCardFromTheLessonMenuAndEditsItFromThePreview() {
        // Three cards at positions 0 to 2 give the card created later a known place, index 3.
        BYCategory biology = LearningData.category("Biology");
        BYLesson cells = CatalogData.lesson(biology, null, "Cells", 0);
        CatalogData.card(cells, "What is a cell?", 0);
        CatalogData.card(cells, "What is a nucleus?", 1);
        CatalogData.card(cells, "What is DNA?", 2);
        ActivityController<BYListActivity> controller = CatalogData.openCatalog();
        BYListActivity catalog = controller.get();
        // The first tap opens the category and the second opens the lesson, after which the
        // catalog rows are the lesson's card questions.
        CatalogData.tapRow(catalog, 0);
        CatalogData.tapRow(catalog, 1);

        CatalogData.tapMenu(catalog, R.id.menu_lesson_create_filecard);
        Intent toForm = shadowOf(catalog).getNextStartedActivity();
        assertEquals(BYFilecardWebviewFormActivity.class.getName(), toForm.getComponent().getClassName());
        // The catalog is paused and stopped as it would be behind the form, so restarting it later
        // runs its resume path.
        controller.pause().stop();
        BYFilecardWebviewFormActivity form = Robolectric.buildActivity(BYFilecardWebviewFormActivity.class, toForm).setup().get();
        // a card needs a question
        form.findViewById(R.id.filecard_form_save_button).performClick();
        CatalogData.dialog(form, "triedSavingEmptyFilecard");
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.filecard_form_question)).setText("Who found cells?");
        ((EditText) form.findViewById(R.id.filecard_form_answer)).setText("Robert Hooke");
        form.findViewById(R.id.filecard_form_save_button).performClick();
        assertTrue(form.isFinishing());
        // Restarting runs the catalog's restart, start and resume callbacks, after which its rows
        // must include the saved card.
        controller.restart().start().resume();
        // listed after the lesson's last card
        assertEquals(Arrays.asList("What is a cell?", "What is a nucleus?", "What is DNA?", "Who found cells?"),
                CatalogData.rows(catalog));
        List<BYFilecard> cards = MeltaVex2.dataManager().getFilecardDAO().loadFilecards(cells);
        // Cards load in list order, so index 3 is the new card. The cast would throw
        // ClassCastException if the form had stored a different card type.
        BYFilecardText created = (BYFilecardText) cards.get(3);
        // Only checks that the typed answer is contained in the stored answer, not that the two
        // are equal.
        assertTrue(created.getAnswer().contains("Robert Hooke"));
        assertTrue("marked for the next upload", created.isChanged());

        // edit it from its preview
        ActivityController<BYPreviewFilecardActivity> preview = openPreview(controller, 3);
        ViewPager pager = preview.get().findViewById(R.id.pager);
        assertEquals(3, pager.getCurrentItem());
        // The edit button lives in the current page's fragment view, not in the activity layout,
        // so it is reached through currentPage.
        View fab = currentPage(preview.get()).getView().findViewById(R.id.fab_edit);
        assertTrue(fab.isShown());
        fab.performClick();
        Intent toEdit = shadowOf(preview.get()).getNextStartedActivity();
        // The edit Intent carries the card id as a long extra. A missing extra would read as the
        // default 0 and fail the comparison.
        assertEquals(created.getFilecardId(), toEdit.getLongExtra("filecardId", 0));
        preview.pause().stop();
        form = Robolectric.buildActivity(BYFilecardWebviewFormActivity.class, toEdit).setup().get();
        EditText question = form.findViewById(R.id.filecard_form_question);
        assertEquals("Who found cells?", question.getText().toString());
        question.setText("Who named cells?");
        form.findViewById(R.id.filecard_form_save_button).performClick();
        assertTrue(form.isFinishing());
        // Resuming the preview after the edit reloads the page. Idling lets posted work run before
        // the WebView's loaded data is read.
        preview.restart().start().resume();
        CatalogData.idle();
        WebView page = currentPage(preview.get()).getView().findViewById(R.id.fragment_info_webview);
        // The page is rendered through loadDataWithBaseURL, so the edited question is searched for
        // in the HTML data passed there.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Who named cells?"));
        preview.pause().stop().destroy();
        controller.restart().start().resume();
        assertEquals("Who named cells?", CatalogData.rows(catalog).get(3));
        // There are still four cards, so the edit replaced the question instead of adding a new
        // card.
        assertEquals(4, MeltaVex2.dataManager().getFilecardDAO().loadFilecards(cells).size());
    }

    @Test
    public void previewsTheTappedCardMarksItFavouriteAndDeletesIt() {
        BYCategory biology = LearningData.category("Biology");
        BYLesson cells = CatalogData.lesson(biology, null, "Cells", 0);
        CatalogData.card(cells, "What is a cell?", 0);
        BYFilecard nucleus = CatalogData.card(cells, "What does the nucleus hold?", 1);
        CatalogData.card(cells, "Who found cells?", 2);
        ActivityController<BYListActivity> controller = CatalogData.openCatalog();
        BYListActivity catalog = controller.get();
        CatalogData.tapRow(catalog, 0);
        CatalogData.tapRow(catalog, 1);

        ActivityController<BYPreviewFilecardActivity> preview = openPreview(controller, 1);
        BYPreviewFilecardActivity activity = preview.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager holds one page per card of the lesson (3 here) and opens on the tapped card,
        // index 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Cells", activity.getTitle().toString());
        WebView page = currentPage(activity).getView().findViewById(R.id.fragment_info_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("What does the nucleus hold?"));

        // The star is tapped twice. The first tap must store the favourite both in the user data
        // and on the card, and show the filled star. The second must clear it and show the plain
        // star again.
        CatalogData.tapMenu(activity, R.id.action_favourite);
        assertTrue(MeltaVex2.dataManager().getFilecardUserDataDAO().loadFavouriteByCardId(nucleus.getFilecardId()));
        assertTrue(MeltaVex2.dataManager().getFilecardDAO().loadFilecardForId(nucleus.getFilecardId()).isFavourite());
        MenuItem star = shadowOf(activity).getOptionsMenu().findItem(R.id.action_favourite);
        // The icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.ic_action_star_filled, shadowOf(star.getIcon()).getCreatedFromResId());
        CatalogData.tapMenu(activity, R.id.action_favourite);
        assertFalse(MeltaVex2.dataManager().getFilecardUserDataDAO().loadFavouriteByCardId(nucleus.getFilecardId()));
        assertEquals(R.drawable.ic_action_star, shadowOf(star.getIcon()).getCreatedFromResId());

        CatalogData.tapMenu(activity, R.id.action_delete_filecard);
        // Delete asks for confirmation first. The dialog is looked up by the tag the activity
        // gives it, and pressing OK carries out the deletion.
        CatalogData.pressOk(CatalogData.dialog(activity, "fielcardDeleteDialog"));
        // The preview may finish only after the dialog callback returns, so the test waits for
        // isFinishing instead of asserting at once.
        AppTestSupport.waitFor("the preview to close", activity::isFinishing);
        // Loading a deleted card by its id gives null.
        assertNull(MeltaVex2.dataManager().getFilecardDAO().loadFilecardForId(nucleus.getFilecardId()));
        preview.pause().stop().destroy();
        controller.restart().start().resume();
        // The catalog rows close up around the removed middle card.
        assertEquals(Arrays.asList("What is a cell?", "Who found cells?"), CatalogData.rows(catalog));
    }

    /** Taps the card row and opens the preview it starts, the catalog going to the background. */
    private static ActivityController<BYPreviewFilecardActivity> openPreview(
            ActivityController<BYListActivity> catalog, int row) {
        // Tapping a card row in the opened lesson starts the preview for that card. The Intent is
        // taken from the catalog's shadow before the catalog is paused.
        CatalogData.tapRow(catalog.get(), row);
        Intent intent = shadowOf(catalog.get()).getNextStartedActivity();
        assertEquals(BYPreviewFilecardActivity.class.getName(), intent.getComponent().getClassName());
        catalog.pause().stop();
        ActivityController<BYPreviewFilecardActivity> preview =
                Robolectric.buildActivity(BYPreviewFilecardActivity.class, intent).setup();
        // Lets work posted during setup run before the caller reads the pager or its pages.
        CatalogData.idle();
        return preview;
    }

    /**
     * A ViewPager can keep neighbouring pages' fragments alive, so the fragment is matched by page
     * number against the current item rather than taken as the first one. If no page matches, an
     * AssertionError names the missing page.
     */
    private static Fragment currentPage(BYPreviewFilecardActivity preview) {
        int current = ((ViewPager) preview.findViewById(R.id.pager)).getCurrentItem();
        for (Fragment fragment : preview.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BYFilecardSlidePageFragment
                    && ((BYFilecardSlidePageFragment) fragment).getPageNumber() == current) {
                return fragment;
            }
        }
        throw new AssertionError("no page " + current);
    }
}

/*
 * Exercises catalog editing through the list screen's menus and dialogs, checking each result both
 * on screen and in the DAOs. A blank or whitespace-only name sets an error on the dialog's text
 * field and leaves the dialog open, while a valid name is saved trimmed and marked changed. Saves
 * land asynchronously, so the tests poll the rows with waitFor before asserting. Deletion runs
 * through delete mode: tapped rows are selected, the action mode's delete item opens a confirm
 * dialog, and only its positive button removes the items, together with the lessons and cards
 * inside them.
 */
package com.meltavex.meltavex2.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.learning.LearningData;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.BYListActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Creating categories and lessons through their dialogs, renaming them, and deleting selected
 * categories, lessons and cards in delete mode.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogEditTest {

    @Test
    public void createsCategoryAndLessonsThroughTheirDialogsAndRefusesAnEmptyName() {
        // An existing category, so the new one is listed second.
        LearningData.category("Art");
        BYListActivity catalog = CatalogData.openCatalog().get();

        CatalogData.tapMenu(catalog, R.id.menu_catalog_create_category);
        View dialog = CatalogData.dialog(catalog, "newCategoryDialog");
        assertEquals(Arrays.asList("New category", "Cancel", "Save"), CatalogData.texts(dialog));
        EditText name = dialog.findViewById(R.id.new_lesson_or_category_edit_text);
        // Whitespace only is refused the same way as an empty name.
        name.setText("   ");
        CatalogData.pressOk(dialog);
        assertEquals(catalog.getString(R.string.error_while_naming), name.getError().toString());
        assertTrue(CatalogData.dialogShown(catalog, "newCategoryDialog"));
        // Surrounding spaces are trimmed; the stored name is "Chemistry".
        name.setText(" Chemistry ");
        CatalogData.pressOk(dialog);
        AppTestSupport.waitFor("the new category", () -> CatalogData.rows(catalog).size() == 2);
        assertEquals(Arrays.asList("Art / 0 lessons", "Chemistry / 0 lessons"), CatalogData.rows(catalog));
        // Index 1 of the DAO's list is Chemistry, matching the on-screen order Art, Chemistry.
        BYCategory chemistry = MeltaVex2.dataManager().getCategoryDAO().loadCategories(false).get(1);
        assertEquals("Chemistry", chemistry.getName());
        // A new category is marked changed, which the assert message ties to the next upload.
        assertTrue("marked for the next upload", chemistry.isChanged());

        // a lesson in the category, then one inside that lesson
        CatalogData.tapRow(catalog, 1);
        addLesson(catalog, "Acids");
        // Two rows: the spacer and the new lesson.
        AppTestSupport.waitFor("the new lesson", () -> CatalogData.rows(catalog).size() == 2);
        addLesson(catalog, "Bases");
        AppTestSupport.waitFor("the second lesson", () -> CatalogData.rows(catalog).size() == 3);
        // a new lesson goes on top
        assertTrue(CatalogData.rows(catalog).get(1).startsWith("Bases"));
        assertTrue(CatalogData.rows(catalog).get(2).startsWith("Acids"));
        // Row 2 is now Acids, since Bases went on top.
        CatalogData.tapRow(catalog, 2);
        addLesson(catalog, "Strong acids");
        AppTestSupport.waitFor("the sub-lesson", () -> CatalogData.rows(catalog).size() == 2);
        assertTrue(CatalogData.rows(catalog).get(1).startsWith("Strong acids"));
        // The DAO returns the lessons in the on-screen order, so index 1 is Acids.
        List<BYLesson> lessons = MeltaVex2.dataManager().getLessonDAO().loadLessons(chemistry, false);
        assertEquals("Acids", lessons.get(1).getName());
        BYLesson strong = MeltaVex2.dataManager().getLessonDAO().loadLessons(lessons.get(1), false).get(0);
        assertEquals("Strong acids", strong.getName());
        // The sub-lesson carries its category's id even though its parent is a lesson.
        assertEquals(chemistry.getCategoryId(), strong.getCategoryId());
    }

    @Test
    public void renamesCategoryAndLessonThroughTheEditDialogs() {
        BYCategory art = LearningData.category("Art");
        BYLesson colours = CatalogData.lesson(art, null, "Colours", 0);
        BYListActivity catalog = CatalogData.openCatalog().get();

        // The row's edit button opens the edit dialog with the current name filled in.
        CatalogData.row(catalog, 0).findViewById(R.id.categories_listitem_edit_button).performClick();
        View dialog = CatalogData.dialog(catalog, "editCategoryDialog");
        EditText name = dialog.findViewById(R.id.new_lesson_or_category_edit_text);
        assertEquals("Art", name.getText().toString());
        // An empty name is refused like a blank one, and the dialog stays open for the next try.
        name.setText("");
        CatalogData.pressOk(dialog);
        assertEquals(catalog.getString(R.string.error_while_naming), name.getError().toString());
        name.setText("Fine art");
        CatalogData.pressOk(dialog);
        AppTestSupport.waitFor("the renamed category",
                () -> CatalogData.rows(catalog).equals(Arrays.asList("Fine art / 1 lesson")));
        assertEquals("Fine art", MeltaVex2.dataManager().getCategoryDAO().loadCategoryForId(art.getCategoryId()).getName());

        CatalogData.tapRow(catalog, 0);
        // A lesson's arrow opens the same edit dialog tag that categories use.
        CatalogData.row(catalog, 1).findViewById(R.id.lessons_listitem_arrow).performClick();
        dialog = CatalogData.dialog(catalog, "editCategoryDialog");
        name = dialog.findViewById(R.id.new_lesson_or_category_edit_text);
        assertEquals("Colours", name.getText().toString());
        // cancel keeps the name
        name.setText("Shapes");
        CatalogData.press(dialog, R.id.dialog_fragment_footer_negative_button);
        // Idling lets the dismissal finish before dialogShown is checked.
        CatalogData.idle();
        assertFalse(CatalogData.dialogShown(catalog, "editCategoryDialog"));
        assertEquals("Colours", MeltaVex2.dataManager().getLessonDAO().loadLessonForId(colours.getLessonId()).getName());

        CatalogData.row(catalog, 1).findViewById(R.id.lessons_listitem_arrow).performClick();
        dialog = CatalogData.dialog(catalog, "editCategoryDialog");
        ((EditText) dialog.findViewById(R.id.new_lesson_or_category_edit_text)).setText("Colour theory");
        CatalogData.pressOk(dialog);
        AppTestSupport.waitFor("the renamed lesson",
                () -> CatalogData.rows(catalog).get(1).startsWith("Colour theory /"));
        BYLesson stored = MeltaVex2.dataManager().getLessonDAO().loadLessonForId(colours.getLessonId());
        assertEquals("Colour theory", stored.getName());
        // A renamed lesson is marked changed like a new one.
        assertTrue(stored.isChanged());
    }

    @Test
    public void deletesSelectedCategoriesLessonsAndCardsAfterTheConfirmDialog() {
        BYCategory art = LearningData.category("Art");
        BYCategory biology = LearningData.category("Biology");
        BYCategory chemistry = LearningData.category("Chemistry");
        BYCategory shop = LearningData.category("Shop course");
        shop.setCommercialCategory(true);
        // The commercial flag only counts once written back through updateCategory.
        MeltaVex2.dataManager().getCategoryDAO().updateCategory(shop);
        BYLesson cells = CatalogData.lesson(biology, null, "Cells", 0);
        BYLesson plants = CatalogData.lesson(biology, null, "Plants", 1);
        CatalogData.card(plants, "Photosynthesis?", 0);
        BYFilecard first = CatalogData.card(cells, "Cell wall?", 0);
        CatalogData.card(cells, "Nucleus?", 1);
        BYLesson artLesson = CatalogData.lesson(art, null, "Colours", 0);
        BYListActivity catalog = CatalogData.openCatalog().get();

        // cards: select one, cancel, then confirm
        CatalogData.tapRow(catalog, 1);
        // Row 1 of the categories is Biology, then row 1 of its lessons is Cells, below the
        // spacer.
        CatalogData.tapRow(catalog, 1);
        CatalogData.tapMenu(catalog, R.id.menu_catalog_delete);
        assertTrue(catalog.getCurrentListFragment().isInDeleteMode());
        // In delete mode a tap selects instead of opening; Cells has no sub-lessons, so row 0 is
        // its first card.
        CatalogData.tapRow(catalog, 0);
        ActionMode mode = catalog.getCurrentListFragment().getmActionMode();
        assertEquals("1 selected", mode.getSubtitle().toString());
        mode.getMenu().performIdentifierAction(R.id.menu_catalog_delete, 0);
        View confirm = CatalogData.dialog(catalog, "remove_all_selected_items");
        // Cancelling deletes nothing: both cards of Cells remain.
        CatalogData.press(confirm, R.id.dialog_fragment_footer_negative_button);
        CatalogData.idle();
        assertEquals(2, MeltaVex2.dataManager().getFilecardDAO().loadFilecards(cells).size());
        // The action mode survives the cancel, so delete can be asked for again with the same
        // selection.
        mode.getMenu().performIdentifierAction(R.id.menu_catalog_delete, 0);
        CatalogData.pressOk(CatalogData.dialog(catalog, "remove_all_selected_items"));
        AppTestSupport.waitFor("the card to go", () -> CatalogData.rows(catalog).equals(Arrays.asList("Nucleus?")));
        // A confirmed delete ends the action mode.
        assertNull(catalog.getCurrentListFragment().getmActionMode());
        assertNull(MeltaVex2.dataManager().getFilecardDAO().loadFilecardForId(first.getFilecardId()));

        // lessons: the deleted lesson takes its cards along
        catalog.onBackPressed();
        CatalogData.tapMenu(catalog, R.id.menu_catalog_delete);
        // Rows are the spacer, Cells and Plants, so row 2 selects Plants.
        CatalogData.tapRow(catalog, 2);
        catalog.getCurrentListFragment().getmActionMode().getMenu().performIdentifierAction(R.id.menu_catalog_delete, 0);
        CatalogData.pressOk(CatalogData.dialog(catalog, "remove_all_selected_items"));
        AppTestSupport.waitFor("the lesson to go", () -> CatalogData.rows(catalog).size() == 2);
        assertTrue(CatalogData.rows(catalog).get(1).startsWith("Cells /"));
        assertEquals(1, MeltaVex2.dataManager().getLessonDAO().loadLessons(biology, false).size());
        // Of the three cards, Cell wall was deleted above and Photosynthesis went with Plants,
        // leaving Nucleus.
        assertEquals(1, MeltaVex2.dataManager().getFilecardDAO().loadActiveCardCount());

        // categories: a commercial one cannot be selected
        catalog.onBackPressed();
        // Back at the four categories: Art, Biology, Chemistry and Shop course.
        assertEquals(4, CatalogData.rows(catalog).size());
        CatalogData.tapMenu(catalog, R.id.menu_catalog_delete);
        // Row 3 is the commercial category; tapping it shows a toast and selects nothing.
        CatalogData.tapRow(catalog, 3);
        assertEquals(catalog.getString(R.string.error_select_item), ShadowToast.getTextOfLatestToast());
        CatalogData.tapRow(catalog, 0);
        CatalogData.tapRow(catalog, 2);
        mode = catalog.getCurrentListFragment().getmActionMode();
        // Two selected: Art and Chemistry, the commercial row not counted.
        assertEquals("2 selected", mode.getSubtitle().toString());
        mode.getMenu().performIdentifierAction(R.id.menu_catalog_delete, 0);
        CatalogData.pressOk(CatalogData.dialog(catalog, "remove_all_selected_items"));
        AppTestSupport.waitFor("the categories to go", () -> CatalogData.rows(catalog).size() == 2);
        assertEquals(Arrays.asList("Biology / 1 lesson", "Shop course / 0 lessons"), CatalogData.rows(catalog));
        assertNull(MeltaVex2.dataManager().getCategoryDAO().loadCategoryForId(chemistry.getCategoryId()));
        // Deleting Art removed its lesson as well.
        assertNull(MeltaVex2.dataManager().getLessonDAO().loadLessonForId(artLesson.getLessonId()));
    }

    /**
     * Each call first presses Save on the empty field to check the error, then types the name and
     * saves; callers wait for the new row themselves.
     */
    private static void addLesson(BYListActivity catalog, String name) {
        CatalogData.tapMenu(catalog, R.id.menu_catalog_lesson_create_lesson);
        View dialog = CatalogData.dialog(catalog, "newLessonDialog");
        EditText field = dialog.findViewById(R.id.new_lesson_or_category_edit_text);
        CatalogData.pressOk(dialog);
        assertEquals(catalog.getString(R.string.error_while_naming), field.getError().toString());
        field.setText(name);
        CatalogData.pressOk(dialog);
    }
}

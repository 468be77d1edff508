package com.meltavex.meltavex2.catalog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.BYListActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Catalog data stored through the app's DAOs as a sync leaves it, and the steps the catalog tests
 * share: opening the catalog as a logged-in user, reading the rows the list shows, tapping a
 * row, an options-menu item or a dialog button.
 */
final class CatalogData {

    private CatalogData() {
    }

    /** A lesson at the top of the category (superLesson null) or under superLesson. */
    static BYLesson lesson(BYCategory category, BYLesson superLesson, String name, int orderId) {
        BYLesson lesson = new BYLesson();
        lesson.setName(name);
        lesson.setCategoryId(category.getCategoryId());
        lesson.setSuperLessonId(superLesson == null ? 0 : superLesson.getLessonId());
        lesson.setOrderId(orderId);
        MeltaVex2.dataManager().getLessonDAO().saveLesson(lesson);
        return lesson;
    }

    static BYFilecardText card(BYLesson lesson, String question, int orderId) {
        BYFilecardText card = new BYFilecardText();
        card.setLessonId(lesson.getLessonId());
        card.setQuestion("<p>" + question + "</p>");
        card.setAnswer("<p>Answer to " + question + "</p>");
        card.setOrderId(orderId);
        MeltaVex2.dataManager().getFilecardDAO().saveFilecard(card);
        return card;
    }

    /** The catalog as a logged-in user opens it (the first sync done, so none starts). */
    static ActivityController<BYListActivity> openCatalog() {
        AppTestSupport.storeLoggedInUser("anna@example.org", "secret", "17");
        return Robolectric.buildActivity(BYListActivity.class).setup();
    }

    static ListView list(BYListActivity activity) {
        return activity.getCurrentListFragment().getView().findViewById(R.id.list);
    }

    /** The visible texts of each row on screen, joined by " / " inside a row. */
    static List<String> rows(BYListActivity activity) {
        idle();
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" / ", texts(list.getChildAt(i))));
        }
        return rows;
    }

    /** The row at the adapter position, which must be on screen. */
    static View row(BYListActivity activity, int position) {
        idle();
        ListView list = list(activity);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is not on screen", row);
        return row;
    }

    static void tapRow(BYListActivity activity, int position) {
        View row = row(activity, position);
        list(activity).performItemClick(row, position, list(activity).getItemIdAtPosition(position));
        idle();
    }

    /** Taps an item of the activity's options menu, which must be shown. */
    static void tapMenu(FragmentActivity activity, int itemId) {
        idle();
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(itemId);
        assertTrue(item.getTitle() + " is shown", item.isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    /** The view of the dialog shown under the tag. */
    static View dialog(FragmentActivity activity, String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is shown", dialog);
        assertTrue(tag + " is shown", dialog.getDialog().isShowing());
        return dialog.getView();
    }

    static boolean dialogShown(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    static void press(View dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
    }

    static void pressOk(View dialog) {
        press(dialog, R.id.dialog_fragment_footer_positive_button);
    }

    /** Texts a user can read: shown text views with a text size above 0. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getTextSize() > 0
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Tests the tools of a running session: the crib dialog, also after a screen rebuild, twisted
 * mode, favourites, text size, session statistics with the rating on leaving, and the abort and
 * end dialogs. Each test stores cards with LearningData, starts a session with LearningUi,
 * triggers a tool through a button, a menu item or a bridge call, and checks the dialog found by
 * its tag or the stored data. The end-dialog test follows one session through repeated rounds,
 * using the answer helper to assert which question comes next before answering it.
 */
package com.meltavex.meltavex2.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.BYLearningActivity;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionToolsTest {

    @Test
    public void theCribShownAgainAfterRotationOpensItsImagesOnTheNewScreen() {
        BYLesson lesson = LearningData.newLesson("Maps");
        BYFilecardText card = LearningData.text(lesson, "Capital of Peru?", "Lima");
        // text() has already saved the card, so the crib is set afterwards and written with
        // updateFilecard.
        card.setCrib("See the map");
        MeltaVex2.dataManager().getFilecardDAO().updateFilecard(card);
        ActivityController<BYLearningActivity> screen = LearningUi.startSession(lesson, 2);
        LearningUi.press(screen.get(), R.id.learning_crib_button);

        // Recreate rebuilds the activity while the crib dialog is open.
        screen.recreate();
        BYLearningActivity rotated = screen.get();
        // The crib dialog is looked up on the rebuilt screen, and its web view carries the bridge
        // under the name "BYJavaScriptInterface".
        WebView cribView = LearningUi.dialog(rotated, "cribDialog").getDialog().findViewById(R.id.dialog_webview);
        ((BYJavaScriptInterface) shadowOf(cribView).getJavascriptInterface("BYJavaScriptInterface")).showImage(rotated.getCacheDir() + "/map.png");
        // The image dialog must open on the new activity, not the destroyed one.
        assertNotNull(LearningUi.dialog(rotated, "imageDialog"));
    }

    @Test
    public void cribTwistFavouriteAndTextSizeActOnTheShownCard() {
        BYLesson lesson = LearningData.newLesson("Units");
        BYFilecardText first = LearningData.text(lesson, "Unit of force?", "The newton");
        // Only the first card has a crib, so the test relies on that card being shown first.
        first.setCrib("Think of apples");
        MeltaVex2.dataManager().getFilecardDAO().updateFilecard(first);
        LearningData.text(lesson, "Unit of energy?", "The joule");
        BYLearningActivity learning = LearningUi.startSession(lesson, 2).get();

        LearningUi.press(learning, R.id.learning_crib_button);
        DialogFragment crib = LearningUi.dialog(learning, "cribDialog");
        WebView cribView = crib.getDialog().findViewById(R.id.dialog_webview);
        assertTrue(shadowOf(cribView).getLastLoadDataWithBaseURL().data.contains("Think of apples"));
        crib.dismiss();

        shadowOf(learning).clickMenuItem(R.id.menu_learning_twisted);
        AppTestSupport.idle();
        // In twisted mode the question page shows the answer text, and the answer page shows the
        // question.
        assertTrue(LearningUi.html(learning, R.id.learning_question_webview).contains("The newton"));
        LearningUi.press(learning, R.id.learning_answer_button);
        assertTrue(LearningUi.html(learning, R.id.learning_answer_webview).contains("Unit of force?"));

        shadowOf(learning).clickMenuItem(R.id.action_favourite);
        // The favourite should be stored in the card's user data under its id.
        assertTrue(MeltaVex2.dataManager().getFilecardUserDataDAO().loadFavouriteByCardId(first.getFilecardId()));

        shadowOf(learning).clickMenuItem(R.id.action_text_size);
        AppTestSupport.idle();
        WebView question = learning.findViewById(R.id.learning_question_webview);
        // The text-size item asks the page to open its scale control; the test then makes the
        // calls the page would make.
        assertEquals("javascript:openTextScale();", shadowOf(question).getLastLoadedUrl());
        learning.changeTextSize(150);
        learning.saveTextSize(150);
        AppTestSupport.idle();
        assertEquals(150, question.getSettings().getTextZoom());
        LearningUi.press(learning, R.id.learning_known_button);
        // The zoom must still be 150 after the next card is shown.
        assertEquals(150, question.getSettings().getTextZoom());
    }

    @Test
    public void statisticsShowTheSessionAndLeavingWithAVoteStoresTheRating() {
        BYLesson lesson = LearningData.newLesson("Painters");
        for (int i = 0; i < 5; i++) {
            LearningData.text(lesson, "painter " + i, "painting " + i);
        }
        // Learn method 0 is used, which the stored rating row is later checked against.
        BYLearningActivity learning = LearningUi.startSession(lesson, 0).get();
        LearningUi.press(learning, R.id.learning_answer_button);
        LearningUi.press(learning, R.id.learning_known_button);
        LearningUi.press(learning, R.id.learning_answer_button);
        LearningUi.press(learning, R.id.learning_notknown_button);

        shadowOf(learning).clickMenuItem(R.id.menu_learning_statistics);
        DialogFragment statistics = LearningUi.dialog(learning, "onlineStatisticsDialog");
        assertFigures(learning, statistics, 1, 1);
        // While the session is running, the statistics dialog shows figures but no voting.
        assertFalse(statistics.getDialog().findViewById(R.id.statistics_voting_layout).isShown());
        statistics.dismiss();

        learning.onBackPressed();
        DialogFragment leave = LearningUi.dialog(learning, "onlineStatisticsDialogDismiss");
        RatingBar rating = leave.getDialog().findViewById(R.id.statistics_rating);
        assertTrue(rating.isShown());
        // Rating 4 with fromUser true, as if the user had tapped it; the activity should then
        // finish and store the rating.
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
        AppTestSupport.idle();
        assertTrue(learning.isFinishing());
        // Only rows with a rating above 0 are read, so unrated statistic rows are left out.
        assertEquals(List.of("0|4"), LearningData.rows(
                "SELECT learn_method_id, rating FROM learn_session_statistic WHERE rating > 0"));
    }

    @Test
    public void leavingAsksAndTheEndRepeatsOnlyTheWrongCardsOrAll() {
        BYLesson lesson = LearningData.newLesson("Composers");
        LearningData.text(lesson, "Bach?", "baroque");
        LearningData.text(lesson, "Mozart?", "classical");
        LearningData.text(lesson, "Wagner?", "romantic");
        BYLearningActivity learning = LearningUi.startSession(lesson, 2).get();

        learning.onBackPressed();
        DialogFragment confirm = LearningUi.dialog(learning, "confirmAbort");
        // The negative button in the abort dialog keeps the session open.
        button(confirm, R.id.dialog_fragment_footer_negative_button).performClick();
        AppTestSupport.idle();
        assertFalse(learning.isFinishing());

        answer(learning, "Bach?", true);
        answer(learning, "Mozart?", false);
        answer(learning, "Wagner?", false);
        DialogFragment end = LearningUi.dialog(learning, "onlineStatisticsDialogExamFinished");
        // The neutral button in the end dialog offers to repeat all cards.
        assertEquals(learning.getString(R.string.learning_exam_unfinished_all),
                button(end, R.id.dialog_fragment_footer_neutral_button).getText().toString());
        // The positive button repeats only the wrong cards, Mozart and Wagner, in that order.
        button(end, R.id.dialog_fragment_footer_positive_button).performClick();
        AppTestSupport.idle();

        answer(learning, "Mozart?", true);
        answer(learning, "Wagner?", false);
        end = LearningUi.dialog(learning, "onlineStatisticsDialogExamFinished");
        assertFigures(learning, end, 1, 1);
        button(end, R.id.dialog_fragment_footer_positive_button).performClick();
        AppTestSupport.idle();

        answer(learning, "Wagner?", true);
        end = LearningUi.dialog(learning, "onlineStatisticsDialogExamFinished");
        assertFigures(learning, end, 1, 0);
        // With no wrong answers left, the repeat-wrong button is hidden.
        assertFalse("nothing wrong to repeat",
                button(end, R.id.dialog_fragment_footer_positive_button).isShown());
        // Repeating all cards starts again from Bach.
        button(end, R.id.dialog_fragment_footer_neutral_button).performClick();
        AppTestSupport.idle();
        answer(learning, "Bach?", true);
    }

    private static void assertFigures(BYLearningActivity learning, DialogFragment end, int right, int wrong) {
        // The figures are read from the dialog window's decor view and compared with the formatted
        // right and wrong strings.
        View figures = end.getDialog().getWindow().getDecorView();
        assertEquals(learning.getString(R.string.session_statistics_right, right),
                ((TextView) figures.findViewById(R.id.statistics_right)).getText().toString());
        assertEquals(learning.getString(R.string.session_statistics_wrong, wrong),
                ((TextView) figures.findViewById(R.id.statistics_wrong)).getText().toString());
    }

    private static void answer(BYLearningActivity learning, String question, boolean known) {
        // Fails with the question as its message when a different card is shown, which also checks
        // the card order.
        assertTrue(question, LearningUi.html(learning, R.id.learning_question_webview).contains(question));
        LearningUi.press(learning, R.id.learning_answer_button);
        LearningUi.press(learning, known ? R.id.learning_known_button : R.id.learning_notknown_button);
    }

    private static Button button(DialogFragment dialog, int id) {
        // A missing dialog fails here as an assertion rather than as a NullPointerException on the
        // next line.
        assertNotNull(dialog);
        View root = dialog.getDialog().getWindow().getDecorView();
        return root.findViewById(id);
    }
}

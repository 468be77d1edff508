/*
 * Robolectric tests that run learning sessions through the real screens and then check both the
 * HTML loaded into the web views and the rows stored in the database. Each test stores a lesson
 * and cards with LearningData, opens a session with LearningUi.startSession under a learn method
 * id, and acts as the user through buttons, the EditText or direct calls on the JavaScript bridge,
 * standing in for the page's scripts. When card order is not fixed, the tests locate the shown
 * card by searching the page for its question (shownCard) or the shuffled choice rows by their
 * text (choiceRows). After answering, LearningData.box and rows check the stored boxes, counts and
 * statistics.
 */
package com.meltavex.meltavex2.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.model.BYClozeInputItem;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.BYLearningActivity;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardAnswer;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardQuestion;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LearningSessionTest {

    @Test
    public void textCardsAreAnsweredKnownOrNotKnownAndTheAnswersAreStored() {
        BYLesson lesson = LearningData.newLesson("Rome");
        List<BYFilecardText> cards = new ArrayList<>();
        // shownCard matches by substring; with indices 0 to 4, no question contains another, so
        // each match is unique.
        for (int i = 0; i < 5; i++) {
            cards.add(LearningData.text(lesson, "question " + i + "?", "answer " + i + "!"));
        }

        // Which of the five cards comes first is not assumed; shownCard reads it from the question
        // page.
        BYLearningActivity learning = LearningUi.startSession(lesson, 0).get();
        BYFilecardText known = shownCard(learning, cards);
        // The answer must be shown before the known and not-known buttons are pressed.
        LearningUi.press(learning, R.id.learning_answer_button);
        assertTrue(LearningUi.html(learning, R.id.learning_answer_webview).contains(known.getAnswer()));
        LearningUi.press(learning, R.id.learning_known_button);

        BYFilecardText notKnown = shownCard(learning, cards);
        LearningUi.press(learning, R.id.learning_answer_button);
        assertTrue(LearningUi.html(learning, R.id.learning_answer_webview).contains(notKnown.getAnswer()));
        LearningUi.press(learning, R.id.learning_notknown_button);

        // Under learn method 0, the known card is expected in box "1" and the not-known card in
        // box "0".
        assertEquals(List.of("1", "0"), List.of(LearningData.box(0, known), LearningData.box(0, notKnown)));
        // A single learn_history row for the method, counting one right and one wrong answer.
        assertEquals(List.of("1|1"), LearningData.rows(
                "SELECT right_answered_count, wrong_answered_count FROM learn_history WHERE learn_method_id = 0"));
        // One filecard_statistics row per answered card, in answer order; for the known card that
        // is "id|1|0".
        assertEquals(List.of(known.getFilecardId() + "|1|0", notKnown.getFilecardId() + "|0|1"), LearningData.rows(
                "SELECT filecard_id, right_answered_count, wrong_answered_count FROM filecard_statistics "
                        + "ORDER BY filecard_statistics_id"));
        // Each answer_statistics row is joined to its details by uuid; the known card gives
        // "id|1|1|1" (right, box 1, first learn), the other "id|0|0|1".
        assertEquals(List.of(known.getFilecardId() + "|1|1|1", notKnown.getFilecardId() + "|0|0|1"), LearningData.rows(
                "SELECT a.filecard_id, a.right_answer, d.box_after_answer, d.first_learn FROM answer_statistics a "
                        + "JOIN answer_statistics_details d ON d.answer_statistics_uuid = a.uuid "
                        + "ORDER BY a.answer_statistics_id"));
    }

    @Test
    public void chosenAnswersOfMultipleChoiceCardsAreGraded() {
        BYLesson lesson = LearningData.newLesson("Elements");
        BYFilecardMultipleChoice right = LearningData.choice(lesson, "Which are metals?",
                new String[]{"iron", "neon", "gold"}, new boolean[]{true, false, true});
        BYFilecardMultipleChoice wrong = LearningData.choice(lesson, "Which is a gas?",
                new String[]{"argon", "lead"}, new boolean[]{true, false});

        // Selection starts with rows.get("iron"), so the card created first must be shown first;
        // otherwise the lookup returns null and unboxing it throws.
        BYLearningActivity learning = LearningUi.startSession(lesson, 2).get();
        BYJavaScriptInterface page = LearningUi.bridge(learning);
        // The page shuffles the choices, so rows are looked up by text, never by order id.
        Map<String, Integer> rows = choiceRows(learning);
        page.selectChoice(rows.get("iron"), true);
        page.selectChoice(rows.get("neon"), true);
        // Neon is chosen and then cleared, leaving iron and gold, which are exactly the right
        // answers; the answer page should therefore show two selected-right marks.
        page.selectChoice(rows.get("neon"), false);
        page.selectChoice(rows.get("gold"), true);
        LearningUi.press(learning, R.id.learning_answer_button);
        String answer = LearningUi.html(learning, R.id.learning_answer_webview);
        assertEquals(2, count(answer, "choice_selected_right.svg"));
        LearningUi.press(learning, R.id.learning_continuelearning_button);

        // The second card has its own shuffled rows, so the page is read again.
        rows = choiceRows(learning);
        // Only the wrong answer lead is chosen, so one selected-wrong mark is expected, and argon
        // appears as an unselected right answer.
        page.selectChoice(rows.get("lead"), true);
        LearningUi.press(learning, R.id.learning_answer_button);
        answer = LearningUi.html(learning, R.id.learning_answer_webview);
        assertEquals(1, count(answer, "choice_selected_wrong.svg"));
        assertEquals(1, count(answer, "choice_unselected_right.svg"));
        LearningUi.press(learning, R.id.learning_continuelearning_button);

        // The fully right card moves to box "1"; the other stays in "0".
        assertEquals(List.of("1", "0"), List.of(LearningData.box(2, right), LearningData.box(2, wrong)));
        assertEquals(List.of("1|1"), LearningData.rows(
                "SELECT right_answered_count, wrong_answered_count FROM learn_history WHERE learn_method_id = 2"));
    }

    @Test
    public void typedClozeGapsAreGradedAgainstTheStoredAnswers() {
        BYLesson lesson = LearningData.newLesson("Capitals");
        // The first card's gaps are gap0 "Paris" and gap1 "Rome"; the second has a single gap0,
        // "Danube".
        BYFilecardCloze right = LearningData.cloze(lesson, "Fill in the capitals", "Paris", "Rome");
        BYFilecardCloze wrong = LearningData.cloze(lesson, "Fill in the river", "Danube");

        BYLearningActivity learning = LearningUi.startSession(lesson, 1).get();
        String question = LearningUi.html(learning, R.id.learning_question_webview);
        assertTrue(question, question.contains("<input uuid=\"gap1\""));
        LearningUi.press(learning, R.id.learning_answer_button);
        // Pressing answer asks the page for its typed values by loading this script URL; the test
        // then plays the page's part through the bridge.
        assertEquals("javascript:getInputValues()",
                shadowOf((WebView) learning.findViewById(R.id.learning_question_webview)).getLastLoadedUrl());
        // gap0 is typed as lowercase "paris", yet two right items are expected, so case alone does
        // not make a gap wrong.
        LearningUi.bridge(learning).transferClozeAnswerString(
                "<answer correctAnswer='gap0'>paris</answer><answer correctAnswer='gap1'>Rome</answer>");
        // Lets work posted to the main looper run, so the answer page is built before it is read.
        AppTestSupport.idle();
        String answer = LearningUi.html(learning, R.id.learning_answer_webview);
        assertEquals(2, count(answer, "answerItem right answerColorRight"));
        LearningUi.press(learning, R.id.learning_continuelearning_button);

        LearningUi.press(learning, R.id.learning_answer_button);
        LearningUi.bridge(learning).transferClozeAnswerString("<answer correctAnswer='gap0'>Rhine</answer>");
        AppTestSupport.idle();
        answer = LearningUi.html(learning, R.id.learning_answer_webview);
        // The wrong item is expected to carry the stored answer, so "Rhine" is shown next to
        // Danube.
        assertTrue(answer, answer.contains("answerItem wrong answerColorWrong") && answer.contains("answer=\"Danube\""));
        LearningUi.press(learning, R.id.learning_continuelearning_button);

        assertEquals(List.of("1", "0"), List.of(LearningData.box(1, right), LearningData.box(1, wrong)));
    }

    @Test
    public void aClozeCardWithoutStoredGapsListsItsOwnAnswersInTheSidebar() {
        // The card is never saved; its HTML is built directly with the question builder in "learn"
        // mode.
        BYFilecardCloze card = new BYFilecardCloze();
        card.setQuestion("Fill in the capital");
        card.setAnswer("<p>France: <input uuid=\"gap0\"></p>");
        BYClozeInputItem paris = new BYClozeInputItem();
        paris.setUuid("gap0");
        paris.setAnswer("Paris");
        card.setClozedMap(Map.of("gap0", paris));
        // With this flag set, the gap answers from the clozed map are expected to appear as
        // sidebar list items.
        card.setPretendPossibleAnswers(true);
        Context app = RuntimeEnvironment.getApplication();
        String html = new BYHTMLBuilderFilecardQuestion(app, new BYJavaScriptInterface(app)).buildHTML(card, "learn");
        assertTrue(html, html.contains("<li class=\"answerInputItem\">Paris</li>"));
    }

    @Test
    public void typedVocabIsCorrectWithoutErrorsAndATypoShowsTheDiff() {
        BYLesson lesson = LearningData.newLesson("Words");
        BYFilecardText house = LearningData.vocab(lesson, "house", "Haus");
        BYFilecardText garden = LearningData.vocab(lesson, "garden", "Garten");
        BYFilecardText tree = LearningData.vocab(lesson, "tree", "Baum");

        BYLearningActivity learning = LearningUi.startSession(lesson, 2).get();
        EditText input = learning.findViewById(R.id.learning_vocab_edit_text);
        // For vocab cards under this learn method, the session shows a typing field.
        assertTrue(input.isShown());
        // An exact match with the stored translation should be reported as vocab_correct.
        input.setText("Haus");
        LearningUi.press(learning, R.id.learning_vocab_submit_button);
        assertTrue(LearningUi.html(learning, R.id.learning_answer_webview).contains("vocab_correct"));
        LearningUi.press(learning, R.id.learning_continuelearning_button);

        // "Gartn" is missing one letter from "Garten", so the page should show a diff with an
        // <ins> mark.
        input.setText("Gartn");
        LearningUi.press(learning, R.id.learning_vocab_submit_button);
        String diff = LearningUi.html(learning, R.id.learning_answer_webview);
        assertTrue(diff, diff.contains("vocab_diff") && diff.contains("<ins"));
        LearningUi.press(learning, R.id.learning_continuelearning_button);

        input.setText("Baun");
        LearningUi.press(learning, R.id.learning_vocab_submit_button);
        // "Baun" is a typo, but the still-in-correct button makes it count as right, so tree ends
        // in box "1" while garden stays in "0".
        LearningUi.press(learning, R.id.learning_still_in_correct_button);

        assertEquals(List.of("1", "0", "1"),
                List.of(LearningData.box(2, house), LearningData.box(2, garden), LearningData.box(2, tree)));
    }

    @Test
    public void theSessionIsWrittenOnPauseAndReadBackOnResume() {
        BYLesson lesson = LearningData.newLesson("Verbs");
        LearningData.text(lesson, "amare?", "to love");
        BYFilecardText second = LearningData.text(lesson, "videre?", "to see");
        ActivityController<BYLearningActivity> screen = LearningUi.startSession(lesson, 2);
        BYLearningActivity learning = screen.get();
        LearningUi.press(learning, R.id.learning_answer_button);
        // The first card is answered right before the screen goes away.
        LearningUi.press(learning, R.id.learning_known_button);

        // Pausing and stopping should write the session to the app's "learnSession" file.
        screen.pause().stop();
        assertTrue(learning.getFileStreamPath("learnSession").isFile());
        BYLearnController beforePause = BYLearnController.getInstance();
        // while the screen is away, the shared controller is used for something else
        beforePause.initLearnController(LearningData.categoryOf(lesson), 0, null);
        // Resume is expected to read the file back into a new controller instance that is in exam
        // mode, keeps the one right answer and shows the second card.
        screen.restart().start().resume();
        AppTestSupport.idle();

        BYLearnController restored = BYLearnController.getInstance();
        assertNotSame(beforePause, restored);
        assertTrue(restored.isExamMode());
        assertEquals(1, restored.getSession().getRightAnsweredCount());
        assertTrue(LearningUi.html(learning, R.id.learning_question_webview).contains("videre?"));
        LearningUi.press(learning, R.id.learning_answer_button);
        // Answering the last card wrong ends the session, so the finished dialog is expected.
        LearningUi.press(learning, R.id.learning_notknown_button);
        assertEquals(1, restored.getSession().getWrongAnsweredCount());
        assertEquals("0", LearningData.box(2, second));
        assertNotNull(LearningUi.dialog(learning, "onlineStatisticsDialogExamFinished"));
    }

    @Test
    public void theFinishedScreenSurvivesRotation() {
        BYLesson lesson = LearningData.newLesson("Colours");
        // A single card, so one known answer finishes the session.
        LearningData.text(lesson, "rot?", "red");
        ActivityController<BYLearningActivity> screen = LearningUi.startSession(lesson, 2);
        LearningUi.press(screen.get(), R.id.learning_answer_button);
        LearningUi.press(screen.get(), R.id.learning_known_button);
        assertNotNull(LearningUi.dialog(screen.get(), "onlineStatisticsDialogExamFinished"));

        // no card is left when the menu is built again
        screen.recreate();
        AppTestSupport.idle();
        assertNotNull(LearningUi.dialog(screen.get(), "onlineStatisticsDialogExamFinished"));
    }

    @Test
    public void loadedContentGoesToTheSideOfItsBuilder() {
        BYLesson lesson = LearningData.newLesson("Birds");
        BYFilecardText merula = LearningData.text(lesson, "merula?", "blackbird");
        BYFilecardText passer = LearningData.text(lesson, "passer?", "sparrow");
        BYLearningActivity learning = LearningUi.startSession(lesson, 2).get();
        // Content from an answer builder goes only to the answer web view and leaves the question
        // view untouched.
        learning.loadContent(merula, new BYHTMLBuilderFilecardAnswer(learning, LearningUi.bridge(learning)));
        assertTrue(LearningUi.html(learning, R.id.learning_answer_webview).contains("blackbird"));
        assertFalse(LearningUi.html(learning, R.id.learning_question_webview).contains("blackbird"));
        // Content from a question builder then replaces only the question view; the answer view
        // keeps "blackbird".
        learning.loadContent(passer, new BYHTMLBuilderFilecardQuestion(learning, LearningUi.bridge(learning)));
        assertTrue(LearningUi.html(learning, R.id.learning_question_webview).contains("passer?"));
        assertTrue(LearningUi.html(learning, R.id.learning_answer_webview).contains("blackbird"));
    }

    /** Choice text to the row index the question page gives it (the choices are shuffled). */
    private static Map<String, Integer> choiceRows(BYLearningActivity learning) {
        Map<String, Integer> rows = new HashMap<>();
        // Matches rows whose id starts with "choice_"; a row with id "choice_2" and text "gold"
        // maps gold to 2. Equal texts would overwrite each other.
        for (Element row : Jsoup.parse(LearningUi.html(learning, R.id.learning_question_webview)).select("tr[id^=choice_]")) {
            rows.put(row.text().trim(), Integer.valueOf(row.id().substring("choice_".length())));
        }
        return rows;
    }

    private static int count(String text, String part) {
        // Pattern.quote keeps the dots in "choice_selected_right.svg" literal, and limit -1 keeps
        // trailing empty pieces, so "abab" split on "b" gives three pieces and a count of 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** The card whose question the question page shows. */
    private static BYFilecardText shownCard(BYLearningActivity learning, List<BYFilecardText> cards) {
        String html = LearningUi.html(learning, R.id.learning_question_webview);
        // Returns the first card whose question appears in the page; if none does, get() throws
        // NoSuchElementException.
        return cards.stream().filter(card -> html.contains(card.getQuestion())).findFirst().get();
    }
}

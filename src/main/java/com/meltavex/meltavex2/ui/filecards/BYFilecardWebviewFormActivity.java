/*
 * Creates or edits a text card. onCreate loads the card when the filecardId extra is positive and
 * fills the fields from its HTML. The save button runs saveFilecard, which converts each field
 * with toHtml and inserts a new card or updates the loaded one. After a successful store it raises
 * the changed counter, flags the list state and closes the form. toHtml and toText carry the text
 * between the line-based input and the stored paragraphs.
 */
package com.meltavex.meltavex2.ui.filecards;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.BYAbstractActivity;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;

import org.apache.commons.lang3.exception.ExceptionUtils;

import java.util.List;

/**
 * Form that creates a text card in the lesson of the extra "parentLesson" or, with the extra
 * "filecardId", edits that card. Question, answer and crib are typed as plain text; each line is
 * stored as an HTML paragraph and shown as text again when the card is edited.
 */
public class BYFilecardWebviewFormActivity extends BYAbstractActivity {

    private static final String EXTRA_PARENT_LESSON = "parentLesson";
    private static final String EXTRA_FILECARD_ID = "filecardId";

    private EditText questionEditText;
    private EditText answerEditText;
    private EditText cribEditText;
    private BYFilecardText filecard;

    @Override
    protected int getLayout() {
        return R.layout.contentview_filecard_form;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionEditText = findViewById(R.id.filecard_form_question);
        answerEditText = findViewById(R.id.filecard_form_answer);
        cribEditText = findViewById(R.id.filecard_form_crib);
        findViewById(R.id.filecard_form_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFilecard();
            }
        });

        // A missing extra reads as 0, which selects the new-card branch.
        long filecardId = getIntent().getLongExtra(EXTRA_FILECARD_ID, 0);
        if (filecardId > 0) {
            // The loaded card is cast to the text card type, and the form edits only its question,
            // answer and crib.
            filecard = (BYFilecardText) MeltaVex2.dataManager().getFilecardDAO().loadFilecardForId(filecardId);
            setTitle(R.string.filecard_form_title_edit);
            // On recreation the fields keep what the user typed, so the stored text is filled in
            // only on first creation.
            if (savedInstanceState == null) {
                questionEditText.setText(toText(filecard.getQuestion()));
                answerEditText.setText(toText(filecard.getAnswer()));
                cribEditText.setText(toText(filecard.getCrib()));
            }
        } else {
            setTitle(R.string.filecard_form_title_new);
        }
    }

    /**
     * Saves the card, marks it changed for the next sync and closes the form. A card needs a
     * question.
     */
    void saveFilecard() {
        // The question is checked after conversion, so text made only of blank lines counts as
        // empty and is refused.
        String question = toHtml(questionEditText.getText().toString());
        if (question.isEmpty()) {
            BYDialogCreator.getInstance(this).createErrorBecauseEmptyFilecard();
            return;
        }
        try {
            // A card that was loaded in onCreate is updated; otherwise a new one is built in the
            // lesson from the parentLesson extra.
            boolean isNew = filecard == null;
            if (isNew) {
                long lessonId = getIntent().getLongExtra(EXTRA_PARENT_LESSON, 0);
                BYLesson lesson = MeltaVex2.dataManager().getLessonDAO().loadLessonForId(lessonId);
                filecard = new BYFilecardText();
                filecard.setLessonId(lessonId);
                filecard.setLessonCloudId(lesson.getCloudId());
                filecard.setDeleted(false);
                // listed after the lesson's last card
                List<BYFilecard> cards = MeltaVex2.dataManager().getFilecardDAO().loadFilecards(lesson);
                // The new card gets one more than the order id of the last card the DAO returns,
                // or 0 for an empty lesson, e.g. last order id 7 gives 8.
                filecard.setOrderId(cards.isEmpty() ? 0 : cards.get(cards.size() - 1).getOrderId() + 1);
            }
            filecard.setQuestion(question);
            filecard.setAnswer(toHtml(answerEditText.getText().toString()));
            filecard.setCrib(toHtml(cribEditText.getText().toString()));
            // Marked changed with the current time so the card is picked up by the next upload.
            filecard.setChanged(true);
            filecard.setLastModified(System.currentTimeMillis());
            if (isNew) {
                MeltaVex2.dataManager().getFilecardDAO().saveFilecard(filecard);
            } else {
                MeltaVex2.dataManager().getFilecardDAO().updateFilecard(filecard);
            }
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e,
                    ExceptionUtils.getStackTrace(e));
            // On a failed store the form stays open with an error, and neither the counter nor the
            // list state is touched.
            BYDialogCreator.getInstance(this).createErrorWhileSaving();
            return;
        }
        // Reached only after a successful store; the list state flag tells the list screen that a
        // card changed.
        new SharedPreferencesUtil(this).increaseChangedCounter();
        MeltaVex2.listActivityState().setFilecardChanged(true);
        finish();
    }

    /**
     * Each non-blank line becomes one HTML-escaped paragraph; "" when there is no text.
     */
    static String toHtml(String text) {
        StringBuilder html = new StringBuilder();
        // Works line by line on "\n". Trimming also removes a trailing "\r", and blank lines are
        // dropped.
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                // Each kept line is escaped, e.g. "a <b>" becomes "<p>a &lt;b&gt;</p>".
                html.append("<p>").append(TextUtils.htmlEncode(line.trim())).append("</p>");
            }
        }
        return html.toString();
    }

    private static String toText(String html) {
        if (html == null) {
            return "";
        }
        // The legacy mode separates paragraphs with blank lines, which toHtml drops again on the
        // next save. The trim removes the trailing line breaks.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}

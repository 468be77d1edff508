/*
 * Shows a wrong vocab answer: first the user's input, then a divider labelled with the
 * correct-answer string, then the expected side with its media. The input appears either as diff
 * markup or as escaped plain text, depending on the error count and input length. Other card types
 * fall back to the answer builder. Unlike the question builder, a set twist flag shows the
 * question side here as the expected text.
 */
package com.meltavex.meltavex2.ui.html.vocab;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYVocabMedia;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardAnswer;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

/**
 * HTML Builder for Vocab Answers
 * HTMLBuilder Pattern
 *
 * @see BYHTMLBuilderFilecardAnswer
 */
public class BYHTMLBuilderVocabDiffAnswer extends BYHTMLBuilderFilecardAnswer implements BYHTMLBuilderVocab {
    /**
     * Length and error thresholds for showing the diff: two errors need at least 5 characters of
     * input, and one error needs at least 3.
     */
    private static final int MAX_STRING_LENGTH = 5;
    private static final int MIN_STRING_LENGTH = 3;
    private static final int MAX_DIFF_ERROR_COUNT = 2;
    private static final int MIN_DIFF_ERROR_COUNT = 1;

    private final boolean mTwistCards;
    private final int mErrorCount;
    /**
     * Diff markup inserted without escaping, whereas mUserInput is escaped when shown plainly.
     */
    private final String mHtmlDiff;
    private final String mUserInput;

    /**
     * Constructor
     *
     * @param ctx Context
     */
    public BYHTMLBuilderVocabDiffAnswer(Context ctx, BYJavaScriptInterface javaScriptInterface, boolean twistCards,
                                        int errorCount, String htmlDiff, String userInput) {
        super(ctx, javaScriptInterface);

        mTwistCards = twistCards;
        mErrorCount = errorCount;
        mHtmlDiff = htmlDiff;
        mUserInput = userInput;
    }

    /**
     * Build HTML Code
     *
     * @return String
     */
    @Override
    public String buildHTML(BYFilecard filecard, String buttonLabel) {
        String returnValue;

        if (filecard instanceof BYFilecardText) {
            returnValue = vocabHtmlDocument(vocabBody((BYFilecardText) filecard, buttonLabel));
        } else {
            returnValue = super.buildHTML(filecard, buttonLabel);
        }

        return returnValue;
    }

    @Override
    public ContainerTag vocabBody(BYFilecardText filecard, String buttonLabel) {
        BYVocabMedia media = MeltaVex2.dataManager().getMediaDAO().vocabMedia(filecard.getFilecardId());

        return body(
                div(
                        userInput(),
                        divider(context.getString(R.string.correct_answer)),
                        vocabContent(
                                mTwistCards ? filecard.getQuestion() : filecard.getAnswer(),
                                mTwistCards ? media.getQuestion() : media.getAnswer(),
                                "vocab_diff_wrong"
                        )
                ).withClass("vocab_container")
        ).withClass(buttonLabel);
    }

    private ContainerTag userInput() {
        // Examples: 2 errors with "house" (5 characters) show the diff, while 2 errors with "cat"
        // show plain text. 1 error with "cat" shows the diff. Any other error count, such as 0 or
        // 3, always shows plain text. mUserInput must not be null.
        return (mErrorCount == MAX_DIFF_ERROR_COUNT && mUserInput.length() >= MAX_STRING_LENGTH)
                || (mErrorCount == MIN_DIFF_ERROR_COUNT && mUserInput.length() >= MIN_STRING_LENGTH)
                ? vocabContent(vocabText(mHtmlDiff), "vocab_diff")
                : vocabContent(plainVocabText(mUserInput), "vocab_wrong");
    }

    private String plainVocabText(String text) {
        // text() escapes the input, so characters like < are shown literally instead of being
        // parsed as markup.
        return p(span(text(text)).withClass("vocab"))
                .render();
    }

    private String vocabText(String text) {
        // rawHtml keeps the diff's own tags, which carry the highlighting.
        return p(span(rawHtml(text)).withClass("vocab"))
                .render();
    }
}

/*
 * Renders the question side of a vocab text card with its image and audio, and shows nothing of
 * the other side. A set twist flag shows the card's answer as the prompt instead, and
 * multiple-choice and cloze cards fall back to the question builder.
 */
package com.meltavex.meltavex2.ui.html.vocab;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYVocabMedia;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardQuestion;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

/**
 * HTML Builder for Filecards
 * HTMLBuilder Pattern
 *
 * @see BYHTMLBuilderFilecardQuestion
 */
public class BYHTMLBuilderVocabQuestion extends BYHTMLBuilderFilecardQuestion implements BYHTMLBuilderVocab {
    /**
     * When true the card is asked in reverse, so its answer text and answer media become the
     * prompt.
     */
    boolean mTwistCards;

    /**
     * Constructor
     *
     * @param ctx Context
     */
    public BYHTMLBuilderVocabQuestion(Context ctx, BYJavaScriptInterface javaScriptInterface, boolean twistCards) {
        super(ctx, javaScriptInterface);

        mTwistCards = twistCards;
    }

    /**
     * Build HTML Code
     *
     * @return String
     */
    @Override
    public String buildHTML(BYFilecard filecard, String buttonLabel) {
        String returnValue;

        // Non-text cards keep the inherited question HTML, including multiple-choice ticks and
        // cloze gaps.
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

        // A single content block without extra classes; the body's class is the button label.
        return body(
                div(
                        vocabContent(
                                mTwistCards ? filecard.getAnswer() : filecard.getQuestion(),
                                mTwistCards ? media.getAnswer() : media.getQuestion()
                        )
                ).withClass("vocab_container")
        ).withClass(buttonLabel);
    }
}

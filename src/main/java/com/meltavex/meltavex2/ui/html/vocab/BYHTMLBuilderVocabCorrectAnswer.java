/*
 * Renders the correct answer for vocab text cards as a single side with its media, marked with the
 * "vocab_correct" class; other card types fall back to the question builder's HTML. The twist flag
 * chooses which side is shown: the answer when set, the question otherwise.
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
 * HTML Builder for Vocab Answers
 * HTMLBuilder Pattern
 *
 * @see BYHTMLBuilderFilecardQuestion
 */
public class BYHTMLBuilderVocabCorrectAnswer extends BYHTMLBuilderFilecardQuestion implements BYHTMLBuilderVocab {
    /**
     * Chooses the side shown; the text and the media map below follow the same flag, so they
     * always come from one side.
     */
    boolean mTwistCards;

    /**
     * Constructor
     *
     * @param ctx Context
     */
    public BYHTMLBuilderVocabCorrectAnswer(Context ctx, BYJavaScriptInterface javaScriptInterface, boolean twistCards) {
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

        // Only text cards use the vocab layout; multiple-choice and cloze cards keep the inherited
        // rendering.
        if (filecard instanceof BYFilecardText) {
            returnValue = vocabHtmlDocument(vocabBody((BYFilecardText) filecard, buttonLabel));
        } else {
            returnValue = super.buildHTML(filecard, buttonLabel);
        }

        return returnValue;
    }

    @Override
    public ContainerTag vocabBody(BYFilecardText filecard, String buttonLabel) {
        // Media for both sides is looked up by filecard id on every build.
        BYVocabMedia media = MeltaVex2.dataManager().getMediaDAO().vocabMedia(filecard.getFilecardId());

        return body(
                div(
                        vocabContent(
                                mTwistCards ? filecard.getAnswer() : filecard.getQuestion(),
                                mTwistCards ? media.getAnswer() : media.getQuestion(),
                                "vocab_correct"
                        )
                ).withClass("vocab_container")
        ).withClass(buttonLabel);
    }
}

/*
 * Renders a preview of a vocab text card with both sides on one page: the question with its media,
 * an unlabelled divider, then the answer with its media. There is no twist flag, so the order is
 * fixed. Other card types use the inherited preview HTML.
 */
package com.meltavex.meltavex2.ui.html.vocab;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYVocabMedia;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardPreview;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

/**
 * HTML Builder for Filecards
 * HTMLBuilder Pattern
 *
 * @see com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardPreview
 */
public class BYHTMLBuilderVocabPreview extends BYHTMLBuilderFilecardPreview implements BYHTMLBuilderVocab {

    /**
     * Constructor
     *
     * @param ctx Context
     */
    public BYHTMLBuilderVocabPreview(Context ctx, BYJavaScriptInterface javaScriptInterface) {
        super(ctx, javaScriptInterface);
    }

    /**
     * Build HTML Code
     *
     * @return String
     */
    @Override
    public String buildHTML(BYFilecard filecard, String buttonLabel) {
        String returnValue;

        // Only text cards take the vocab layout; everything else keeps the preview builder's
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
        // One lookup supplies the media for both sides shown below.
        BYVocabMedia media = MeltaVex2.dataManager().getMediaDAO().vocabMedia(filecard.getFilecardId());

        // No extra class is passed, so both content blocks carry only "vocab_outer".
        return body(
                div(
                        vocabContent(filecard.getQuestion(), media.getQuestion()),
                        divider(),
                        vocabContent(filecard.getAnswer(), media.getAnswer())
                ).withClass("vocab_container")
        ).withClass(buttonLabel);
    }
}

/*
 * Default j2html helpers for vocab cards: a divider with an optional label, a content block that
 * stacks an optional image, the raw answer HTML and an optional audio button, and a full document
 * that links the vocab assets. Each builder implements only vocabBody to arrange these pieces,
 * then passes the result to vocabHtmlDocument to render the final string.
 */
package com.meltavex.meltavex2.ui.html.vocab;

import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYVocabMedia;
import com.meltavex.meltavex2.persistence.dao.BYMediaDAO;

import j2html.tags.ContainerTag;
import j2html.tags.EmptyTag;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

import static j2html.TagCreator.*;

/**
 * HTML Builder for Filecards
 * HTMLBuilder Pattern
 */
interface BYHTMLBuilderVocab {

    default ContainerTag divider() {
        return divider(null);
    }

    /**
     * When text is null the iff drops the span, leaving an empty divider div.
     */
    default ContainerTag divider(String text) {
        return div(iff(text != null, span(text))).withClass("divider");
    }

    default ContainerTag vocabContent(String answer) {
        return vocabContent(answer, new HashMap<>());
    }

    default ContainerTag vocabContent(String answer, String... classes) {
        return vocabContent(answer, new HashMap<>(), classes);
    }

    default ContainerTag vocabContent(String answer, HashMap<BYMediaDAO.MediaType, BYVocabMedia.MediaData> mediaData) {
        return vocabContent(answer, mediaData, new String[0]);
    }

    /**
     * The mediaData map itself must not be null, but missing image or audio entries are simply
     * left out. The answer is inserted as raw HTML, and "vocab_outer" is appended after any
     * classes given. The order is always image, answer, then audio.
     */
    default ContainerTag vocabContent(String answer, HashMap<BYMediaDAO.MediaType, BYVocabMedia.MediaData> mediaData, String... classes) {
        BYVocabMedia.MediaData image = mediaData.get(BYMediaDAO.MediaType.IMAGE);
        BYVocabMedia.MediaData audio = mediaData.get(BYMediaDAO.MediaType.AUDIO);
        boolean hasAudio = audio != null;

        return div(
                iff(image != null, vocabImage(image)),
                rawHtml(answer),
                iff(hasAudio, vocabAudio(audio))
        ).withClasses(ArrayUtils.add(classes, "vocab_outer"));
    }

    default EmptyTag vocabImage(BYVocabMedia.MediaData mediaData) {
        if (mediaData == null) return null;

        // Clicking the image calls the page function zoom with the image element.
        return img().withSrc(mediaData.getName()).attr("onclick", "zoom(this)");
    }

    default ContainerTag vocabAudio(BYVocabMedia.MediaData mediaData) {
        if (mediaData == null) return null;

        // The audio element sits inside the button, so the onclick handler receives the button and
        // can reach its audio child.
        return button(
                audio().withSrc(mediaData.getName())
        ).withTitle("Play").withClasses("audio-button", "audio-play-button").attr("onclick", "playAudio(this)");
    }

    default String vocabHtmlDocument(ContainerTag body) {
        // Renders the full page; all styles and scripts load from the app's bundled asset folder.
        return html(
                head(
                        link().withRel("stylesheet").withHref("file:///android_asset/vocab.css"),
                        script().withSrc("file:///android_asset/vocab.js"),
                        script().withSrc("file:///android_asset/textsize.js"),
                        link().withRel("stylesheet").withHref("file:///android_asset/sizepicker/Size.css"),
                        script().withSrc("file:///android_asset/sizepicker/SizePicker.js")
                ),
                body
        ).render();
    }

    /**
     * Each builder arranges the card's sides and media here; buttonLabel becomes the body's class.
     */
    ContainerTag vocabBody(BYFilecardText filecard, String buttonLabel);
}

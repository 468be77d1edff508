/*
 * Builds the question-side HTML body for a filecard, picking the content by card type. Multiple
 * choice gets the question and a table of choices filled from a template, and text cards get the
 * question alone. Cloze cards get a whole body built from their answer markup. The tick icons read
 * the selection array held by the JavaScript interface passed in, so that array must have an entry
 * for every choice before building. Cloze cards first load their input items from the data layer.
 * They then either list the shuffled distinct answers in a sidebar and turn the gaps into spans,
 * or keep the gaps as inputs.
 */
package com.meltavex.meltavex2.ui.html;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYClozeInputItem;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * HTML-Builder for questions
 * HTMLBuilder Pattern
 */
public class BYHTMLBuilderFilecardQuestion extends BYHTMLBuilderFilecard {

    /**
     * Placeholder tokens for the choice template, replaced with plain String.replace, so every
     * occurrence of a token in the template is substituted.
     */
    private static final String CHOICE_TEXT = "$CHOICE_TEXT";
    private static final String CHOICE_INDEX = "$CHOICE_INDEX";
    private static final String TICK = "$TICK";
    private static final String CHOICES_COUNT = "$CHOICES_COUNT";
    /**
     * Source of the per-choice selection flags used to draw ticks for multiple-choice cards.
     */
    private BYJavaScriptInterface javaScriptInterface;

    /**
     * Constructor
     *
     * @param ctx Context
     */
    public BYHTMLBuilderFilecardQuestion(Context ctx, BYJavaScriptInterface javaScriptInterface) {
        super(ctx);
        this.javaScriptInterface = javaScriptInterface;
    }

    /**
     * Build HTML for Multiple Choice
     * Filecard
     *
     * @param filecard      BYFilecardMultipleChoice
     * @param choiceChecked boolean[]
     * @return String
     */
    protected String buildMultipleChoiceContent(BYFilecardMultipleChoice filecard, boolean[] choiceChecked) {
        // Rows are appended here; it stays empty only when the card has no choices, which decides
        // the wrapping below.
        String returnValue = "";
        List<BYChoice> choices = filecard.getChoices();
        String choiceTemplate = loadTemplate(context, "choice.template");

        // CHOICE_INDEX gets the zero-based position of the choice: 0, 1, 2 for three choices.
        for (int i = 0; i < choices.size(); i++) {
            BYChoice choice = choices.get(i);
            // choiceChecked needs at least one entry per choice; a shorter array throws
            // ArrayIndexOutOfBoundsException at this index.
            boolean isChecked = choiceChecked[i];
            String t_answer = BYFilecardFormatter.formatHTMLFilecardText(choice.getAnswer(), context);

            String t_row = choiceTemplate
                    .replace(CHOICE_INDEX, i + "")
                    .replace(CHOICE_TEXT, t_answer)
                    .replace(TICK, isChecked ? "file:///android_asset/choice_selected.svg" : "file:///android_asset/choice_unselected.svg");
            returnValue += t_row;
        }

        String choiceTitle = "<div class='heading mc'>" + context.getString(R.string.filecard_headline_answer) + "</div>\n";
        // With no choices only the heading is returned, without an empty table.
        if (!returnValue.equals("")) {
            returnValue = choiceTitle + "<table class='table_choices'>\n" + returnValue + "\n</table>\n";
        } else {
            returnValue = choiceTitle;
        }
        return returnValue;

    }

    /**
     * Builds the complete cloze body, including its own body tags, and passes it through the
     * filecard text formatter at the end.
     */
    protected String buildHTMLClozeQuestion(BYFilecardCloze filecardCloze) {
        // An empty result does not change the clozed map the card already holds, and the answer
        // list below then uses the card's map.
        Map<Integer, BYClozeInputItem> clozedMap = MeltaVex2.dataManager().getFilecardDAO().loadClozeInputItems(filecardCloze);
        if (clozedMap.size() > 0)
            filecardCloze.setClozedMap(clozedMap);
        else
            clozedMap = filecardCloze.getClozedMap();

        String clozeContent = "";
        if (filecardCloze.isPretendPossibleAnswers()) {
            clozeContent += "<body class=\"pushable\">\n";
            clozeContent += "<div id=\"slide-menu\" class=\"ui sidebar right overlay ratedSidebar\">\n";
            clozeContent += "<ul class=\"inputItems\">\n";

            List<Map.Entry<Integer, BYClozeInputItem>> inputItemEntries = new ArrayList<>(clozedMap.entrySet());
            // Copying to a list and shuffling means the sidebar order does not follow the map
            // order of the gaps.
            Collections.shuffle(inputItemEntries);

            List<String> listedAnswers = new LinkedList<>();
            for (Map.Entry<Integer, BYClozeInputItem> inputItem : inputItemEntries) {
                // Answers are listed once per distinct string, so two gaps that both expect "the"
                // produce a single sidebar item.
                if (!listedAnswers.contains(inputItem.getValue().getAnswer())) {
                    clozeContent += "<li class=\"answerInputItem\">";
                    clozeContent += inputItem.getValue().getAnswer();
                    clozeContent += "</li>\n";
                    listedAnswers.add(inputItem.getValue().getAnswer());
                }
            }

            clozeContent += "</ul>\n";
            clozeContent += "</div>\n";
            clozeContent += "<div class=\"pusher\">\n";
            clozeContent += "<div class=\"answer\">\n";
            // In this branch the gaps become spans to be filled from the sidebar list above.
            clozeContent += formatClozeAnswer(filecardCloze);
            clozeContent += "</div>\n";
            clozeContent += "\n<div style=\"display:block; height:4px;\"></div>\n";
            clozeContent += "</div>" +
                    "</div>";
            clozeContent += "</body>";

        } else {
            clozeContent += "<body>\n";
            clozeContent += "<div class=\"answer\">\n";
            // Without the sidebar the gaps stay input elements.
            clozeContent += formatClozeAnswerText(filecardCloze);
            clozeContent += "</div>\n";
            clozeContent += "\n<div style=\"display:block; height:4px;\"></div>\n";
            clozeContent += "</body>";
        }

        return BYFilecardFormatter.formatHTMLFilecardText(clozeContent, context);
    }

    /**
     * Jsoup wraps the fragment in html and body elements, so only the body's inner HTML is
     * returned. Every input gets the same fixed answer attribute, classes and 5px starting width.
     */
    private String formatClozeAnswerText(BYFilecardCloze filecardCloze) {
        Document doc = Jsoup.parse(filecardCloze.getAnswer(), "");
        Elements elements = doc.select("input");
        elements.attr("answer", "noANSWER");
        elements.attr("class", "inputItem inputItemQuestion questionItem");
        elements.attr("style", "width:5px;");
        return doc.body().html();
    }

    /**
     * Inputs become spans with an empty givenAnswer, to be filled from the sidebar. Only the body's
     * inner HTML is returned.
     */
    private String formatClozeAnswer(BYFilecardCloze filecardCloze) {
        Document doc = Jsoup.parse(filecardCloze.getAnswer(), "");
        Elements elements = doc.select("input");
        // Renaming the tag keeps the attributes already on each input, and the attributes set next
        // are added to them.
        elements.tagName("span");
        elements.attr("class", "inputItem inputItemQuestion questionItem");
        elements.attr("givenAnswer", "");
        elements.attr("style", "width:5px;");
        return doc.body().html();
    }

    /**
     * Build HTML Body Content
     *
     * @param filecard BYFilecard
     * @return String
     */
    @Override
    protected String buildHTMLBodyContent(BYFilecard filecard) {
        // A null card yields an empty body rather than an exception.
        if (filecard == null) {
            return "";
        }

        String t_question = BYFilecardFormatter.formatHTMLFilecardText(filecard.getQuestion(), context);
        // This opening div is closed only by the text-card branch; the multiple-choice branch
        // rebuilds it and the cloze branch discards it.
        String contentHTML = "<div class='question'>\n";

        if (filecard instanceof BYFilecardMultipleChoice) {
            contentHTML = "<div class='question'>\n" + t_question + "\n</div>\n";
            BYFilecardMultipleChoice filecardMultipleChoice = (BYFilecardMultipleChoice) filecard;
            // The interface returns its live array, so ticks reflect the selections made so far in
            // the page.
            contentHTML += buildMultipleChoiceContent(filecardMultipleChoice, javaScriptInterface.getSelections());
        }

        if (filecard instanceof BYFilecardText) {
            // add question
            contentHTML += t_question + "\n</div>\n";
        }

        if (filecard instanceof BYFilecardCloze) {
            BYFilecardCloze filecardCloze = ((BYFilecardCloze) filecard);
            // The cloze builder produces its own body markup, so it replaces rather than appends
            // to contentHTML.
            contentHTML = buildHTMLClozeQuestion(filecardCloze);
        }

        return contentHTML;
    }


    /**
     * Build JS
     *
     * @return String
     */
    @Override
    protected String buildJavascript() {
        String returnValue = super.buildJavascript();
        // Only multiple-choice pages need the checked array script on top of the base script.
        if (getFilecard() instanceof BYFilecardMultipleChoice) {
            returnValue += getJs_checkedArray();
        }
        return returnValue;
    }
}

/*
 * Renders the answer side of a filecard. Text cards show their formatted answer, and multiple
 * choice cards show the question plus every choice with its selection marker, correctness style
 * and optional explanation. Cloze cards show the card with each gap filled with the learner's
 * answer and marked right or wrong. Selections and the learner's cloze answers come from
 * BYJavaScriptInterface, and the cloze result is written back to it through setIsClozeCorrect. The
 * choice markup comes from an asset template, loaded once per builder, whose $-prefixed tokens are
 * replaced for each choice.
 */
package com.meltavex.meltavex2.ui.html;

import android.content.Context;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYClozeInputItem;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;

public class BYHTMLBuilderFilecardAnswer extends BYHTMLBuilderFilecard {

    /**
     * Tokens in choice_answer.template; each is replaced with the value for one choice.
     */
    private final static String STATE = "$STATE";
    private final static String CHOICE_TEXT = "$CHOICE_TEXT";
    private final static String EXPLANATION_TEXT = "$EXPLANATION_TEXT";
    private final static String CHOICE_INDEX = "$CHOICE_INDEX";
    private final static String IMG_CHOICE = "$IMG_CHOICE";

    private String choiceTemplate;
    private BYJavaScriptInterface javaScriptInterface;

    public BYHTMLBuilderFilecardAnswer(Context context, BYJavaScriptInterface javaScriptInterface) {
        super(context);
        this.javaScriptInterface = javaScriptInterface;
    }

    @Override
    public String buildHTMLBodyContent(BYFilecard filecard) {
        // The default build always shows correctness on multiple choice answers.
        return buildHTMLBodyContent(filecard, true);
    }

    public String buildHTMLBodyContent(BYFilecard filecard, boolean showSelection) {
        String content = "";

        if (filecard == null) {
            return "";
        }
        if (filecard instanceof BYFilecardCloze) {
            // The cloze answer string is held statically and read once; clearing it afterwards
            // means a later build does not reuse an old set of answers.
            content += buildHTMLClozeAnswer((BYFilecardCloze) filecard, BYJavaScriptInterface.getClozeString());

            BYJavaScriptInterface.setClozeString(null);

        } else if (filecard instanceof BYFilecardText) {
            BYFilecardText text = (BYFilecardText) filecard;
            content += "<div class=\"answer\">"
                    + BYFilecardFormatter.formatHTMLFilecardText(text.getAnswer(), context) + "</div>";
        } else if (filecard instanceof BYFilecardMultipleChoice) {
            // Multiple choice answers repeat the question above the choices.
            content += "<div class=\"question\">"
                    + BYFilecardFormatter.formatHTMLFilecardText(filecard.getQuestion(), context) + "</div>";
            content += buildMultipleChoiceContent(((BYFilecardMultipleChoice) filecard), showSelection);
        }

        return content;
    }

    @Override
    protected String buildJavascript() {
        String javascript = super.buildJavascript();
        javascript +=
                "\nwindow.location.hash='#choices';";
        javascript += getJs_ToggleFunction();
        return javascript;
    }

    protected String buildChoiceContent(BYChoice choice, int i, boolean showAnswers) {
        // Whether the learner picked choice i, looked up by its position in the card's choice
        // list.
        boolean choiceSelection = javaScriptInterface.getSelection(i);
        String choiceSelectionImage = getChoiceImage(choice.isRight(), choiceSelection, ".svg", showAnswers);
        String answer = BYFilecardFormatter.formatHTMLFilecardText(choice.getAnswer(), context);
        // The correct or wrong class is set even when answers are hidden; only the marker image
        // depends on showAnswers.
        String additionalSelectionStyle = choice.isRight() ? "correct" : "wrong";
        String expl = choice.getExplanation();
        String explanationHtml = "";
        // An explanation block is added only for a non-empty explanation; it has a button with id
        // expBtn_i and a collapsible section with id exp_i.
        if (expl != null && expl.length() > 0) {

            explanationHtml += BYFilecardFormatter.formatHTMLFilecardText(expl, context);
            explanationHtml = "<div class=\"explanation_tab\">"
                    + "<div id=\"expBtn_" + i + "\" class=\"explanation_button\"> "
                    + getContext().getString(R.string.filecard_choice_button_info)
                    + "</div>"
                    + "<div id=\"exp_" + i + "\" class=\"explanation\">"
                    + explanationHtml
                    + "</div>"
                    + "</div>";
        }

        String template = getChoiceTemplate();

        return template
                .replace(CHOICE_INDEX, "" + i)
                .replace(STATE, additionalSelectionStyle)
                .replace(IMG_CHOICE, choiceSelectionImage)
                .replace(CHOICE_TEXT, answer)
                .replace(EXPLANATION_TEXT, explanationHtml);
    }

    private String getChoiceTemplate() {
        if (choiceTemplate == null) {
            choiceTemplate = loadTemplate(context, "choice_answer.template");
        }
        return choiceTemplate;
    }

    private String getChoiceImage(boolean choiceRight, boolean isChoiceSelected, String graphicType, boolean showAnswers) {
        String choiceImage;
        // With answers shown, a right choice left unselected gives choice_unselected_right.svg and
        // a wrong unselected one gives the neutral choice_unselected.svg. With answers hidden only
        // the selection counts, giving choice_selected or choice_unselected.
        if (showAnswers) {
            if (choiceRight) {
                choiceImage = "file:///android_asset/" +
                        (isChoiceSelected ? "choice_selected_right" : "choice_unselected_right") + graphicType;
            } else {
                choiceImage = "file:///android_asset/" +
                        (isChoiceSelected ? "choice_selected_wrong" : "choice_unselected") + graphicType;
            }
        } else {
            choiceImage = "file:///android_asset/" +
                    "choice_" + (isChoiceSelected ? "selected" : "unselected") + graphicType;
        }
        return choiceImage;
    }

    protected String buildMultipleChoiceContent(BYFilecardMultipleChoice aFilecardMC, boolean showAnswers) {
        // The index counts choices from 0 in list order, matching the positions used for
        // selections and explanation ids.
        int i = 0;
        String answersHTML = "";
        for (BYChoice answer : aFilecardMC.getChoices()) {
            answersHTML += buildChoiceContent(answer, i, showAnswers);
            i++;
        }
        return getHTML_headlineBox("", context.getString(R.string.filecard_headline_answers), answersHTML);
    }

    protected String buildHTMLClozeAnswer(BYFilecardCloze filecard, String clozeStr) {

        // Starts as correct and is set to false by the first mismatching gap, so a card with no
        // answers counts as correct.
        javaScriptInterface.setIsClozeCorrect(true);

        Document jsoupDoc = Jsoup.parse(filecard.getAnswer(),
                "");

        // Pretty printing is off so that no whitespace is added around inline gaps. With the ASCII
        // charset and xhtml escaping, characters outside ASCII are written as entities.
        jsoupDoc.outputSettings().prettyPrint(false);

        jsoupDoc.outputSettings().escapeMode(Entities.EscapeMode.xhtml);

        jsoupDoc.outputSettings().charset("ASCII");

        Document jsoupDocClozeString = Jsoup.parse(clozeStr,
                "");

        // Each answer element names its gap through correctAnswer, which holds the gap's uuid, and
        // carries the learner's text as its content.
        Elements answers = jsoupDocClozeString.select("answer");
        for (Element answer : answers) {

            String uuid = answer.attr("correctAnswer");
            // text() returns the content with its whitespace normalized and trimmed.
            String givenAnswer = answer.text();

            Elements element = jsoupDoc
                    .getElementsByAttributeValue("uuid",
                            uuid);
            // The class attribute is overwritten rather than appended, so the gap's earlier
            // classes are dropped before right or wrong is added.
            element.attr("class",
                    "inputItem inputItemAnswer answerItem");

            String correctText = "";

            // use the expected answer of the input item, if there is one
            if(filecard.getClozedMap().get(uuid) != null){

                // Gaps not found in the card's cloze map keep an empty expected answer, which only
                // an empty given answer matches.
                correctText = ((BYClozeInputItem) filecard
                        .getClozedMap().get(uuid)).getAnswer();

            }

            // The expected answer is stored on the element unchanged, while the comparison below
            // uses its trimmed form.
            element.attr("answer",
                   correctText);



            String expectedAnswer = correctText.trim();
            // An exact match always counts. A match that ignores case counts only when the card is
            // not case sensitive; for example, expected Paris and given paris is right only then.
            if (expectedAnswer.equals(givenAnswer)
                    || (expectedAnswer.equalsIgnoreCase(givenAnswer) && !filecard
                    .isCasesensitive())) {
                // Richtig ausgefuellt
                element.addClass("right");
                // An empty answer that matches, as with a gap expecting an empty string, gets its
                // own color class.
                if (givenAnswer.equals("")) {
                    element.addClass("emptyAnswerColorRight");
                } else {
                    element.addClass("answerColorRight");
                }
            } else {
                // Falsch ausgefuellt
                javaScriptInterface.setIsClozeCorrect(false);
                element.addClass("wrong");
                if (givenAnswer.equals("")) {
                    element.addClass("emptyAnswerColorWrong");
                } else {
                    element.addClass("answerColorWrong");
                }
            }
            // Input tags become spans so the element shows the learner's answer as escaped text
            // instead of an editable field.
            element.select("input").tagName("span");
            element.html(Entities.escape(givenAnswer));
        }
        // The body holds a bottom sidebar with a hint and an empty answer span, followed by the
        // pusher, which holds the question and the marked-up answer.
        String html = "";

        html += "<body class=\"pushable\">\n";

        html += "<div id=\"slide-menu-answer\" class=\"ui sidebar bottom wrongAnswerSidebar\" style>\n";

        html += "<div class=\"rightAnswer inputItems\">\n";
        html += "<span id=\"hint\">" + getContext().getString(R.string.filecard_cloze_correct_answer_text) + "</span>\n";
        html += "<span id=\"answer\"></span>\n";
        html += "</div>\n";

        html += "</div>\n";
        html += "<div class=\"pusher\">\n";

        html += "<div class=\"question cloze\">\n";
        // The question is inserted as stored, while the answer comes from the rewritten document.
        html += filecard.getQuestion() + "\n";
        html += "</div>\n";
        html += "<div class=\"answer\">\n";
        html += jsoupDoc.body().html();
        html += "\n</div>\n";
        html += "<div style=\"display: block; height: 4px\"></div>\n";
        html += "</div>";
        html += "</body>\n";

        // The whole cloze markup then goes through the same image, video and audio rewriting as
        // other card text.
        html = BYFilecardFormatter.formatHTMLFilecardText(html, context);

        return html;
    }
}

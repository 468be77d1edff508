package com.meltavex.meltavex2.ui.html;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYClozeInputItem;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;

import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Preview page of a card: the question, a divider and the answer. Multiple choice cards show
 * their choices with the selections of the JavaScript interface (the right ones); cloze cards show
 * their text with every gap filled with its stored answer. Nothing is graded here.
 */
public class BYHTMLBuilderFilecardPreview extends BYHTMLBuilderFilecardAnswer {

    public BYHTMLBuilderFilecardPreview(Context context, BYJavaScriptInterface javaScriptInterface) {
        super(context, javaScriptInterface);
    }

    @Override
    public String buildHTMLBodyContent(BYFilecard filecard) {
        if (filecard == null) {
            return "";
        }
        if (filecard instanceof BYFilecardMultipleChoice) {
            return super.buildHTMLBodyContent(filecard, true);
        }
        String question = "<div class=\"question" + (filecard instanceof BYFilecardCloze ? " cloze" : "") + "\">"
                + BYFilecardFormatter.formatHTMLFilecardText(filecard.getQuestion(), context) + "</div>\n";
        if (filecard instanceof BYFilecardCloze) {
            return question + "<div class=\"answer\">"
                    + BYFilecardFormatter.formatHTMLFilecardText(filledCloze((BYFilecardCloze) filecard), context)
                    + "</div>\n";
        }
        if (filecard instanceof BYFilecardText) {
            return question + "<div class=\"divider\"></div>\n" + super.buildHTMLBodyContent(filecard, true);
        }
        return question;
    }

    /**
     * The cloze text with each input replaced by a span holding the stored answer of its uuid.
     */
    private static String filledCloze(BYFilecardCloze filecard) {
        Map<?, ?> inputItems = MeltaVex2.dataManager().getFilecardDAO().loadClozeInputItems(filecard);
        Document doc = Jsoup.parse(filecard.getAnswer(), "");
        doc.outputSettings().prettyPrint(false);
        for (Element input : doc.select("input[uuid]")) {
            BYClozeInputItem item = (BYClozeInputItem) inputItems.get(input.attr("uuid"));
            input.tagName("span");
            input.attr("class", "inputItem inputItemAnswer answerItem right");
            input.text(item != null ? item.getAnswer() : "");
        }
        return doc.body().html();
    }
}

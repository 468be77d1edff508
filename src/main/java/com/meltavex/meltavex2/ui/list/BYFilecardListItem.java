/*
 * Renders one filecard as a single-line plain-text preview. Normal cards use the question; cloze
 * cards use the answer HTML instead, where each input element with a uuid attribute becomes a span
 * holding the stored answer for that uuid, loaded through the filecard DAO, so the gaps read as
 * filled-in text. Either HTML string is then reduced to collapsed plain text by
 * createExtractFromHTML.
 */
package com.meltavex.meltavex2.ui.list;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYClozeInputItem;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;

import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class BYFilecardListItem extends BYAbstractListItem {

    public static final int WORD_LIMIT = 12;

    public static final int CHARACTER_LIMIT = 70;


    private BYFilecard filecard;

    public BYFilecardListItem(final BYFilecard filecard) {
        super(R.layout.listitem_filecard);
        this.filecard = filecard;
        setClickable(true);
    }

    public BYFilecard getFilecard() {
        return filecard;
    }

    @Override
    public void fillListItem(View inflatedView) {
        TextView questionTextView = inflatedView.findViewById(R.id.filecard_listitem_question_textview);
        ImageView filecardIc = inflatedView.findViewById(R.id.filecard_ic);

        // Shared filecards get the ic_filecard icon; all others keep the icon set in the layout.
        if (filecard.isShared()) {
            filecardIc.setImageResource(R.drawable.ic_filecard);
        }

        if (questionTextView != null && filecardIc != null) {
            String filecardText = filecard.getQuestion();

            if (filecard instanceof BYFilecardCloze) {
                BYFilecardCloze clozeFilecard = (BYFilecardCloze) filecard;

                Document doc = Jsoup.parse(clozeFilecard.getAnswer());
                Map<String, BYClozeInputItem> clozeInputItems = MeltaVex2.dataManager().getFilecardDAO().loadClozeInputItems(clozeFilecard);

                // Matches only input elements that carry a uuid attribute; e.g. <input uuid="a1">
                // becomes <span>stored answer</span>, and when no item is stored for "a1" the span
                // stays empty.
                for (Element e : doc.select("input[uuid]")) {
                    e.tagName("span");
                    BYClozeInputItem inpItem = clozeInputItems.get(e.attr("uuid"));
                    if (inpItem != null) {
                        e.text(inpItem.getAnswer());
                    }
                }
                // Jsoup.parse wraps the fragment in html/head/body, so only the body's inner HTML
                // is taken back.
                filecardText = doc.body().html();
            }

            String extractFromHTML = createExtractFromHTML(filecardText);
            questionTextView.setText(extractFromHTML);
        } else {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e, "Couldn't retrieve Views");
        }
    }

    /**
     * Example: "<p>Hi <img src=x>\n  there</p>" loses the img tag, converts to "Hi \n  there", and
     * then becomes "Hi there".
     */
    private String createExtractFromHTML(String html) {
        // images are stripped before converting, consecutive whitespace is collapsed afterwards
        return Html.fromHtml(html.replaceAll("<img[^>]*>", "")).toString().trim().replaceAll("\\s+", " ");
    }

    @Override
    public long getId() {
        return filecard.getFilecardId();
    }
}

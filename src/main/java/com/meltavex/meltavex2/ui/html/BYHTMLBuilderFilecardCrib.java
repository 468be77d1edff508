/*
 * Renders a filecard's crib as the body of its own page. Through addCribIfAvailable, it also
 * renders the crib as a headed block for appending to another page's content.
 */
package com.meltavex.meltavex2.ui.html;

import android.content.Context;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYFilecard;

public class BYHTMLBuilderFilecardCrib extends BYHTMLBuilderFilecard {

    public BYHTMLBuilderFilecardCrib(Context context) {
        super(context);
    }

    @Override
    protected String buildHTMLBodyContent(BYFilecard filecard) {
        String content = "";

        if (filecard == null) {
            return "";
        }

        content += "<div class='crib'>\n"
                + BYFilecardFormatter.formatHTMLFilecardText(filecard.getCrib(), context)
                + "\n</div>\n";
        return content;
    }

    public String addCribIfAvailable(BYFilecard aFilecard) {
        String additionalCrib = "";

        // Cards without a crib yield an empty string, so the result can always be concatenated.
        if (aFilecard.hasCrib()) {
            additionalCrib += getHTML_headlineBox("", getContext().getString(R.string.filecard_headline_crib));
            additionalCrib += buildHTMLBodyContent(aFilecard);
        }

        return additionalCrib;
    }
}

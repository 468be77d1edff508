/*
 * Builds the complete HTML page shown for a filecard in a web view, while subclasses supply only
 * the body markup through buildHTMLBodyContent. buildHTML stores the card and assembles the head
 * from the card's font declarations, links to bundled script and style assets, inline JavaScript
 * from buildJavascript, and recolored CSS. It then wraps the subclass body and any extra body
 * content in a body tag with the given class. Cloze cards get extra sidebar scripts and an html id
 * of cloze. loadTemplate is the shared reader for asset files such as the JavaScript and choice
 * templates.
 */
package com.meltavex.meltavex2.ui.html;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.ui.util.StyleSheetColorizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public abstract class BYHTMLBuilderFilecard {

    protected Context context;
    /**
     * Set by buildHTML on each call, so getFilecard returns the card last rendered or set.
     */
    private BYFilecard filecard;
    /**
     * Extra markup appended after the subclass body; null is read as empty.
     */
    private String additionalBodyContent;

    public BYHTMLBuilderFilecard(Context context) {
        this.context = context;
    }

    public String buildHTML(BYFilecard filecard, String bodyClass) {
        this.filecard = filecard;
        String html = "";

        // The build flag adds the custom stylesheet as a third file, and the recolored CSS is
        // inlined in a style element rather than linked.
        String stylesheetContent = String.format("<style>%s</style>",BuildConfig.FILECARD_CUSTOM_CSS ? StyleSheetColorizer.loadReColoredCssStyles("filecard_formattable.css", "style_formattable.css", "filecard_custom.css") : StyleSheetColorizer.loadReColoredCssStyles("filecard_formattable.css", "style_formattable.css"));


        // Cloze cards are the only exercise mode, and only they get the input item sidebar scripts
        // and styles.
        boolean exerciseMode = (this.filecard instanceof BYFilecardCloze);
        String scriptFiles = "";

        //add jquery, plus the input item sidebar for cloze cards
        if (!exerciseMode) {
            scriptFiles += "<script type='text/javascript' src='" + "file:///android_asset/jquery.min.js"
                    + "'></script>\n";
        } else {
            scriptFiles += "<script type='text/javascript' src='"
                    + "file:///android_asset/jquery.min.js"
                    + "'></script>\n";

            scriptFiles += "<script type=\"text/javascript\" src=\""
                    + "file:///android_asset/inputItemSidebar/jquery.autosize.input.min.js"
                    + "\"></script>\n";

            scriptFiles += "<script type=\"text/javascript\" src=\""
                    + "file:///android_asset/inputItemSidebar/sidebar.js"
                    + "\"></script>\n";

            scriptFiles += "<script type=\"text/javascript\" src=\""
                    + "file:///android_asset/inputItemSidebar/sidebar_inputItems_controller.min.js"
                    + "\"></script>\n";

            scriptFiles += "<link rel=\"stylesheet\" " +
                    "type=\"text/css\" href=\"" +
                    "file:///android_asset/inputItemSidebar/sidebar.css" +
                    "\">\n";

        }

        //add javascript for sizePicker
        scriptFiles += "<script type=\"text/javascript\" " +
                "src=\"" +
                "file:///android_asset/sizepicker/SizePicker.js" +
                "\"></script>\n";

        scriptFiles += "<link rel=\"stylesheet\" " +
                "type=\"text/css\" href=\"" +
                "file:///android_asset/sizepicker/Size.css" +
                "\">\n";

        //add javascript for textsizing
        scriptFiles += "<script type=\"text/javascript\" " +
                "src=\"" +
                " file:///android_asset/textsize.js" +
                "\"></script>\n";


        //add fastbutton and the inline filecard javascript
        scriptFiles += "<script type='text/javascript' src='file:///android_asset/fastbutton.js'></script>\n";
        // Subclasses extend buildJavascript, so their functions end up in this inline script after
        // the shared asset scripts.
        String javascript = buildJavascript();
        scriptFiles += "\n<script type='text/javascript'>\n" + javascript + "\n</script>\n";

        //add mathjax
        scriptFiles += "<script type=\"text/javascript\" " +
                "src=\"" +
                "file:///android_asset/MathJax/mathJax_3.js" +
                "\"></script>\n";

        // Built after the head parts; for the answer builder, this is the point where the cloze
        // state is read and cleared.
        final String description = buildHTMLBodyContent(this.filecard);
        final String additionalDescription = getAdditionalBodyContent();

        html += "<!DOCTYPE HTML>\n";
        if (exerciseMode) {
            html += "<html id='cloze'>\n";
        } else {
            html += "<html>\n";
        }
        html += "<head>\n";
        // The card's font declarations come first in the head, before the scripts and styles.
        html += MeltaVex2.dataManager().getMediaDAO().loadsFontForWebview(this.filecard);
        html += scriptFiles;
        html += stylesheetContent;
        html += "</head>\n";
        // bodyClass is inserted as given, with no escaping.
        html += "<body class='"+bodyClass+"'>\n";
        html += description + additionalDescription;

        // eof html body
        html += "</body>\n";
        html += "</html>\n";

        return html;
    }

    protected String buildJavascript() {
        return loadTemplate(context, "filecard.js");
    }

    public BYFilecard getFilecard() {
        return filecard;
    }

    public void setFilecard(BYFilecard filecard) {
        this.filecard = filecard;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected static String loadTemplate(Context context, String filename) {
        String source = "";
        // Reads the asset as UTF-8 in chunks of 1024 characters until read returns -1.
        try (InputStream is = context.getAssets().open(filename);
             Reader reader = new InputStreamReader(is, "UTF-8")) {
            char[] buffer = new char[1024];
            int numChars;
            while ((numChars = reader.read(buffer)) != -1) {
                source += String.valueOf(buffer, 0, numChars);
            }
        } catch (IOException e) {
            // If the asset is missing or unreadable, the error is printed and the text read so
            // far, possibly empty, is returned.
            e.printStackTrace();
        }
        return source;
    }

    public String getHTML_headlineBox(String division, String headline) {
        return getHTML_headlineBox(division, headline, "");
    }

    /**
     * Without content, only the heading is returned. With content, the heading gets the mc class
     * and the content is wrapped in a table whose class combines table_choices and division.
     */
    protected String getHTML_headlineBox(String division, String headline, String content) {
        String html = "<div class='heading'>" + headline + "</div>";
        if (content != null && !content.equals("")) {
            html = "<div class='heading mc'>" + headline + "</div>";
            html += "<table class='table_choices " + division + "'>\n" + content + "</table>\n";
        }
        return html;
    }

    protected abstract String buildHTMLBodyContent(BYFilecard filecard);

    protected String getJs_ToggleFunction() {
        // Slides the explanation block with id exp_i open or closed over 200 ms; the answer
        // builder's explanation markup uses these ids.
        return "\n" +
                "function toggle(i)" +
                " {" +
                "jQuery('#exp_' + i).slideToggle(200);" +
                "}\n";
    }

    protected String getJs_checkedArray() {
        // Declares a global array of six false flags.
        return "\nchecked = new Array(false, false, false, false, false, false);";
    }

    public String getAdditionalBodyContent() {
        // Null is replaced by an empty string here, so buildHTML can concatenate without writing
        // "null".
        if (additionalBodyContent == null) {
            additionalBodyContent = "";
        }
        return additionalBodyContent;
    }

    public void setAdditionalBodyContent(String additionalBodyContent) {
        this.additionalBodyContent = additionalBodyContent;
    }
}

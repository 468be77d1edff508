/*
 * Opens the EPUB file of the lesson's media on a background thread and turns it into one HTML
 * page, then hands that page to the UI thread. readBook follows the container file to the package
 * document, maps manifest ids to paths, and walks the spine in order. Each content document's body
 * goes into its own section, with scripts and images stripped out. A read or parse failure is
 * logged and shows the file-not-found dialog instead.
 */
package com.meltavex.meltavex2.ui;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.media.BYMediaManager;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Shows the text of the EPUB book of a media lesson (extra "epub_lesson_id"). The book is a zip:
 * META-INF/container.xml names the package document, whose spine lists the content documents in
 * reading order; their bodies are shown one after the other in a WebView, without images.
 */
public class BYEpubActivity extends BYAbstractActivity {

    private WebView webView;

    @Override
    protected int getLayout() {
        // -1 keeps the base class from setting a layout, because onCreate sets the WebView it
        // creates as the content view.
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);

        BYLesson lesson = MeltaVex2.dataManager().getLessonDAO()
                .loadLessonForId(getIntent().getLongExtra("epub_lesson_id", 0));
        setTitle(lesson.getDisplayName());
        final String mediaName = lesson.getMediaName();

        // Reading and parsing the zip happens off the UI thread. Only the finished string or null,
        // meaning failure, goes back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String html;
                try {
                    Uri uri = BYMediaManager.getInstance().getURI(mediaName);
                    html = readBook(uri.getPath());
                } catch (Exception e) {
                    BYLogger.log(getClass().getName(), BYLogSettings.Module.MEDIA, BYLogSettings.Level.e,
                            ExceptionUtils.getStackTrace(e));
                    html = null;
                }
                final String bookHtml = html;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been closed while the book was being read. In that
                        // case no dialog is shown and nothing is loaded.
                        if (isFinishing()) {
                            return;
                        }
                        if (bookHtml == null) {
                            BYDialogCreator.getInstance(BYEpubActivity.this).createMediaPlayDialogFileNotFound();
                        } else {
                            webView.loadDataWithBaseURL(null, bookHtml, "text/html", "UTF-8", null);
                        }
                    }
                });
            }
        }).start();
    }

    static String readBook(String path) throws IOException {
        try (ZipFile zip = new ZipFile(path)) {
            Document container = Jsoup.parse(readEntry(zip, "META-INF/container.xml"), "", Parser.xmlParser());
            String opfPath = container.select("rootfile").attr("full-path");
            // Hrefs in the package document are relative to its own folder. For example,
            // "OEBPS/content.opf" gives "OEBPS/", and a file at the root of the zip gives "".
            String opfDir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            Document opf = Jsoup.parse(readEntry(zip, opfPath), "", Parser.xmlParser());

            Map<String, String> manifest = new HashMap<>();
            // Maps manifest id to href, so spine itemrefs, which only carry idref, can be resolved
            // to entry names.
            for (Element item : opf.select("manifest > item")) {
                manifest.put(item.attr("id"), item.attr("href"));
            }
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'>"
                    + "<meta name='viewport' content='width=device-width'></head><body>");
            // The spine's order is the reading order of the page. An idref missing from the
            // manifest is skipped rather than failing the whole book.
            for (Element itemref : opf.select("spine > itemref")) {
                String href = manifest.get(itemref.attr("idref"));
                if (href == null) {
                    continue;
                }
                // Content documents are parsed as HTML, not XML, so only their body markup is
                // copied into the page.
                Document content = Jsoup.parse(readEntry(zip, opfDir + decode(href)));
                content.select("script, img, svg, image").remove();
                html.append("<section>").append(content.body().html()).append("</section>");
            }
            return html.append("</body></html>").toString();
        }
    }

    private static String readEntry(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            // A missing entry becomes an IOException. The reader thread catches it and shows the
            // file-not-found dialog.
            throw new IOException("missing in EPUB: " + name);
        }
        try (InputStream in = zip.getInputStream(entry)) {
            return IOUtils.toString(in, "UTF-8");
        }
    }

    private static String decode(String href) throws UnsupportedEncodingException {
        // Removes the fragment and percent-decodes the path. A literal "+" is escaped first so
        // URLDecoder keeps it instead of turning it into a space. For example, "ch%201+2.xhtml#p3"
        // becomes "ch 1+2.xhtml".
        int fragment = href.indexOf('#');
        String path = fragment >= 0 ? href.substring(0, fragment) : href;
        return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
    }
}

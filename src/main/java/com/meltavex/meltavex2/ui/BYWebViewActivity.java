/*
 * Activity that shows content in a BYWebView, plus a static helper that renders a file card as
 * HTML into any WebView.
 */
package com.meltavex.meltavex2.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecard;

public class BYWebViewActivity extends BYAbstractActivity {

    protected BYWebView webView;

    /**
     * Values for the bodyStyle argument of loadContentToWebview, which passes them to the HTML
     * builder; the vocab value holds two space-separated words.
     */
    public final static String BODY_STYLE_CLASS_LEARN = "learn";
    public final static String BODY_STYLE_CLASS_LEARN_VOCAB = "learn vocab";
    public final static String BODY_STYLE_CLASS_PREVIEW = "preview";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = findViewById(R.id.info_webview);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

    }

    public void loadContent(String url) {
        webView.loadContent(url);
    }

    public static void loadContentToWebview(final WebView webView, final BYFilecard card, final BYHTMLBuilderFilecard htmlBuilder, final String bodyStyle) {
        final String html = htmlBuilder.buildHTML(card, bodyStyle);

        // The card's decrypted images are loaded before the WebView reads the page; the base URL
        // points at the cache directory so relative paths in the HTML resolve against files there.
        MeltaVex2.dataManager().getMediaDAO().loadDecryptedImagesForFilecard(card);
        final String baseUrl = "file://" + MeltaVex2.applicationContext.getCacheDir() + "/";
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_webview;
    }

}

/*
 * A WebView that restyles each loaded page with the app's text and background colours and hands
 * every link the user follows to another app. The constructor turns on JavaScript, which both the
 * style injection and pauseAudio depend on, and installs the client that does the styling and link
 * handling.
 */
package com.meltavex.meltavex2.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.util.StyleSheetColorizer;

public class BYWebView extends WebView {

    private WebViewClient webClient = new WebViewClient() {
        @Override
        public void onPageFinished(final WebView view, final String url) {
            // Apply CSS style sheet to the body html
            final String styleUrl = "javascript:document.body.innerHTML+='<style>html{color: "
                    + StyleSheetColorizer.toHexColor(R.color.body_font_color) + ";"
                    + "background-color: "
                    + StyleSheetColorizer.toHexColor(R.color.body_background_color) + ";"
                    + "font-family: \"Helvetica\";"
                    + "}</style>';";
            view.loadUrl(styleUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            try {
                // Every link opens through an ACTION_VIEW intent, and returning true keeps the
                // WebView itself from navigating to it.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // No installed app opens this link, e.g. mailto: without a mail app; it is ignored.
            }
            return true;
        }
    };

    public BYWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        getSettings().setDefaultTextEncodingName("utf-8");
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(ContextCompat.getColor(context, R.color.body_background_color));
        setWebViewClient(webClient);
    }

    public void loadContent(String url) {
        loadUrl(url);
    }

    public static void pauseAudio(final WebView webView) {
        // post runs the call on the view's thread; the loaded page must define a pauseAudio
        // function for this call to have any effect.
        webView.post(() -> webView.loadUrl("javascript:pauseAudio();"));
    }
}

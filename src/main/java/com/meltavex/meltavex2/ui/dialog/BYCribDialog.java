/*
 * Puts a filecard's crib page into the alert dialog. The filecard comes from setFilecard or from
 * the saved state, and onCreateView sets the crib title and a view-stub handler before handing off
 * to super.onCreateView. The handler enables JavaScript in the WebView, exposes a
 * BYJavaScriptInterface to the page, builds the crib HTML for the filecard, runs the media DAO's
 * image decryption for that filecard and loads the page with the cache directory as base URL.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardCrib;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;

/**
 * Shows a filecard's crib in a WebView inside the alert layout. The filecard must be set before
 * the view is created. It is kept in the saved state; the page's script interface takes the
 * activity the dialog is attached to, so it still has one after recreation.
 */
public class BYCribDialog extends BYAlertDialog {

    private static final String CLASS_PREFIX = BYCribDialog.class
            .getSimpleName();

    private static final String KEY_FILECARD = CLASS_PREFIX + "_filecard";

    private BYFilecard filecard;
    private Activity activity;

    private WebView webView;

    public BYCribDialog() {
        super();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only the filecard is restored here; the title and custom view are set again by
        // onCreateView on every call.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY_FILECARD))
            this.filecard = (BYFilecard) savedInstanceState
                    .getSerializable(KEY_FILECARD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.setTitle(getString(R.string.crib));

        super.setCustomView(R.layout.dialog_webview,
                new BYAlertDialog.BYViewStubHandler() {

                    @Override
                    public void onPostInflation(final View inflatedView) {

                        webView = inflatedView
                                .findViewById(R.id.dialog_webview);

                        webView.getSettings().setJavaScriptEnabled(true);
                        BYJavaScriptInterface byjsi = new BYJavaScriptInterface(getActivity());
                        // Page script reaches this object under the name BYJavaScriptInterface;
                        // JavaScript has to be enabled first for that to work.
                        webView.addJavascriptInterface(byjsi, "BYJavaScriptInterface");

                        BYHTMLBuilderFilecardCrib builder = new BYHTMLBuilderFilecardCrib(getActivity());
                        String html = builder.buildHTML(filecard, "learn");

                        // Runs after the HTML is built but before the page is loaded.
                        MeltaVex2.dataManager().getMediaDAO()
                                .loadDecryptedImagesForFilecard(filecard);

                        String baseURL = "file://"
                                + MeltaVex2.applicationContext.getCacheDir()
                                + "/";

                        // Der Zoom wird direkt über die Webview eingestellt.
                        webView.getSettings().setTextZoom(new SharedPreferencesUtil(MeltaVex2.applicationContext)
                                .getFilecardZoom());

                        webView.loadDataWithBaseURL(baseURL,
                                html,
                                "text/html",
                                "UTF-8",
                                null);
                    }
                }
        );

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Stored as a Serializable; a null filecard is saved as null and restored as null.
        outState.putSerializable(KEY_FILECARD, this.filecard);
    }

    /**
     * Setter
     */

    public void setFilecard(final BYFilecard filecard) {
        // Must be called before the view is created, because the stub handler reads this field
        // when it runs.
        this.filecard = filecard;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}

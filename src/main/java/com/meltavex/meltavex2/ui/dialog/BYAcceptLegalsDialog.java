/*
 * Shows the current terms and privacy documents in one dialog and records the user's answer on the
 * stored user. onCreateView sets the title, message, buttons and a custom view before the base
 * class builds the layout from them. The view handler reads both documents through
 * findLegalDocument and readLegalDocument. The two click hooks write the accepted version, or 0 on
 * decline, before passing control to the base class. The register screen also uses
 * findLegalDocument to show a single document.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.authorization.LegalCheck;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYUser;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Asks the user to accept the current terms and privacy policy, which the legal check saved as
 * businessterms_[lang].html and datasecurity_[lang].html. Accepting stores the version the legal
 * check found and runs the callback, so the next check sends it. Declining resets the stored
 * version, so the next check asks again.
 */
public class BYAcceptLegalsDialog extends BYListenerAlertDialog {

    public static final String PREFIX_TERMS = "businessterms";
    public static final String PREFIX_PRIVACY = "datasecurity";

    public BYAcceptLegalsDialog() {
        super();
    }

    public BYAcceptLegalsDialog(final AppCompatActivity activity, final Callable<Void> onAccepted) {

        super();

        this.callablePositive = onAccepted;
        this.dismiss = true;
        // The base onCreate applies this through setCancelable(false), so back presses and
        // background taps do not close the dialog, and the user has to pick a button.
        this.cancelable = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // These setters must run before super.onCreateView, which reads the fields once to build
        // the view.
        super.setTitle(getString(R.string.legal_accept_title), MOOD_NEUTRAL);
        super.setMessage(getString(R.string.legal_accept_message));
        super.setNegativeButton(getString(R.string.legal_decline));
        super.setPositiveButton(getString(R.string.legal_accept));
        super.setCustomView(R.layout.dialog_legal_document, new BYViewStubHandler() {

            @Override
            public void onPostInflation(View dialogView) {
                final WebView webView = dialogView.findViewById(R.id.legal_document_webview);
                // Terms come first, then privacy. A missing or unreadable document adds an empty
                // string, so when both are missing the WebView is hidden and only the message
                // shows.
                final String html = readLegalDocument(PREFIX_TERMS) + readLegalDocument(PREFIX_PRIVACY);
                if (html.isEmpty()) {
                    webView.setVisibility(View.GONE);
                } else {
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                }
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void performPositiveOnClick(String id) {

        // The version is stored before the parent runs the callback, so whatever the callback
        // triggers already sees it.
        storeAcceptedLegalVersion(LegalCheck.getPendingLegalVersion());
        super.performPositiveOnClick(id);
    }

    @Override
    protected void performNegativeOnClick(String id) {

        storeAcceptedLegalVersion(0);
        super.performNegativeOnClick(id);
    }

    private static void storeAcceptedLegalVersion(int version) {
        final BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        // With no stored user there is nothing to update, and the answer is not kept.
        if (user != null) {
            user.setAcceptedLegalVersion(version);
            MeltaVex2.dataManager().getUserDAO().updateUser(user);
        }
    }

    /**
     * The saved document for the device language, else the English or German one, else any
     * language; null when none was saved.
     */
    public static File findLegalDocument(final String prefix) {

        final File directory = new File(MeltaVex2.fileSystemDirectory);
        // Tries the device language first, then en, then de; e.g. with French settings it looks
        // for businessterms_fr.html, then businessterms_en.html, then businessterms_de.html.
        for (String language : new String[]{Locale.getDefault().getLanguage(), "en", "de"}) {
            final File file = new File(directory, prefix + "_" + language + ".html");
            if (file.isFile())
                return file;
        }
        // listFiles gives null when the directory is missing or cannot be listed. Otherwise the
        // first name matching prefix_*.html is returned in listing order, and File does not
        // guarantee that order.
        final File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(prefix + "_") && file.getName().endsWith(".html"))
                    return file;
            }
        }
        return null;
    }

    private static String readLegalDocument(final String prefix) {

        final File file = findLegalDocument(prefix);
        if (file == null)
            return "";
        try {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            BYLogger.log(BYAcceptLegalsDialog.class.getName(), BYLogSettings.Module.UI,
                    BYLogSettings.Level.e, "could not read " + file.getName() + ": " + e.getMessage());
            return "";
        }
    }
}

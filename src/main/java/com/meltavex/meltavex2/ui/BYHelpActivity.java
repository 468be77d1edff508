package com.meltavex.meltavex2.ui;

import android.os.Bundle;

import com.meltavex.meltavex2.R;

/**
 * Help page of the drawer, bundled as assets/help.html.
 */
public class BYHelpActivity extends BYWebViewActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.help_title);
        loadContent("file:///android_asset/help.html");
    }
}

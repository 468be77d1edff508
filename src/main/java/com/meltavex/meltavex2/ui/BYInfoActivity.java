package com.meltavex.meltavex2.ui;

import android.os.Bundle;

import com.meltavex.meltavex2.R;

/**
 * About page of the drawer, bundled as assets/info.html.
 */
public class BYInfoActivity extends BYWebViewActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.info_title);
        loadContent("file:///android_asset/info.html");
    }
}

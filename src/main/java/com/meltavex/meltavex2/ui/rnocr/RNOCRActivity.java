package com.meltavex.meltavex2.ui.rnocr;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Host of the scan, dictionary and vocabulary-list screens (ENABLE_OCR with ENABLE_RN), which are
 * not part of this build: the screen closes at once.
 */
public class RNOCRActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

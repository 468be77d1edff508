package com.meltavex.meltavex2.ui.game;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lobby chooser of the legacy gamification (ENABLE_LEGACY_GAMIFICATION), which is not part of this
 * build: the screen closes at once.
 */
public class BYJoinLobbyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

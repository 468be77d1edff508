package com.meltavex.meltavex2.ui.game;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Host of the game screens (ENABLE_GAMIFICATION with ENABLE_RN), which are not part of this
 * build: the screen closes at once.
 */
public class BrainBattleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

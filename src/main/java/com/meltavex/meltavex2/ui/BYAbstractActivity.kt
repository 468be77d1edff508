package com.meltavex.meltavex2.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens: sets the subclass's layout as content view and reports resume and
 * pause to ActivityStateHandler (login and sync dialogs, autosync, usage time).
 */
abstract class BYAbstractActivity : AppCompatActivity() {

    companion object {
        const val TAG = "BYAbstractActivity"
    }

    /**
     * The layout set as content view in onCreate; -1 when the subclass sets its own.
     */
    protected abstract val layout: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (layout != -1) {
            setContentView(layout)
        }
    }

    override fun onResume() {
        super.onResume()
        ActivityStateHandler.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        ActivityStateHandler.onPause(this)
    }
}

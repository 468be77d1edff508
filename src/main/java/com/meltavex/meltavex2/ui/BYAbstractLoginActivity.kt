/*
 * Base class for login screens: subclasses supply startLogin, and this class waits for the result.
 * While the activity is resumed, its receiver listens on the local "updateBroadcast" action. When
 * a message reports a successful login from BYSynchronizerService, it opens the home screen and
 * finishes the login activity.
 */
package com.meltavex.meltavex2.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.meltavex.meltavex2.BuildConfig
import com.meltavex.meltavex2.cloud.BYSynchronizerService

/**
 *
 * Abstract login activity
 *
 */
abstract class BYAbstractLoginActivity : BYAbstractActivity() {

    private val TAG = "BYAbstractLoginActivity"
    /**
     * This receiver is registered only between onResume and onPause, so broadcasts sent while the
     * activity is paused are not seen.
     */
    protected val receiver = BYAbstractLoginActivityBroadcastReceiver()

    abstract fun startLogin()

    /**
     * Start home activity
     */
    fun startHomeActivity() {
        Log.d(TAG, "startHomeActivity")
        // The build flag picks the pie-chart home screen or the plain one; both are started the
        // same way.
        val intent = if (BuildConfig.PIE_CHART_HOME_SCREEN) Intent(this, BYHomePieChartActivity::class.java) else Intent(this, BYHomeActivity::class.java)
        startActivityForResult(intent, 1)
        finish()
    }

    /**
     * Handle activity result.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val exitNotifier = BYExitNotifier.getInstance()
        // Exit is flagged by doExit(true), for example from BYSSOLoginActivity.exit, so a
        // returning result closes this activity too.
        if (exitNotifier.isExitting()) {
            finish()
        }
    }

    /**
     * Lifecycle method.
     */
    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("updateBroadcast"))
    }

    /**
     * Lifecycle method.
     */
    override fun onPause() {
        super.onPause()
        // This unregistration is paired with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    /*
     * BroadcastReceiver.
     */
    inner class BYAbstractLoginActivityBroadcastReceiver : BroadcastReceiver() {
        /**
         * {@inheritDoc}
         */
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "onReceive...")
            // A missing extra gives -1, which never matches. Only a successful login opens the home
            // screen.
            val msg = intent.getIntExtra(BYSynchronizerService.INTENT_MSG_KEY, -1)
            if (msg == BYSynchronizerService.MSG_LOGIN_SUCCEEDED) {
                startHomeActivity()
            }
        }
    }

}

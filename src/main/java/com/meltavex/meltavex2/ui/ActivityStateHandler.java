/*
 * Keeps one static record of whichever activity is in the foreground, so every screen that calls
 * onResume and onPause from its own lifecycle gets the same sync handling. onResume records the
 * start of a usage visit, replaces the autosync timer, builds fresh sync and login progress
 * dialogs, registers a local receiver for "updateBroadcast" and runs the daily checks. onPause
 * reverses this: it adds the elapsed time to the usage total, may schedule a delayed autosync, and
 * then clears the activity. Broadcasts from the sync service reach the receiver, which refreshes
 * the progress dialogs from stored progress values and turns each message type into a dialog or
 * navigation on the current activity. The two calls must come in resume/pause pairs, because the
 * dialogs and the activity field are set only between them.
 */
package com.meltavex.meltavex2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.DailyRequirementsService;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.logout.BYLogoutActivity;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.dialog.BYAcceptLegalsDialog;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYProgressDialog;
import com.meltavex.meltavex2.ui.game.BYLobbyActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * Class for handling common actions while an Activity is
 * switched into the foreground or background state
 *
 */
public class ActivityStateHandler {

    private static final String TAG = ActivityStateHandler.class.getSimpleName();

	/** Small delay to trigger autosync only if user hasn't switched to another activity */
	private static final int AUTOSYNC_START_DELAY = 10000;
	
	/**
	 * Preference keys in the private preferences file named after MeltaVex2.packageName. The first
	 * holds the start of the current visit in milliseconds, or 0 when no visit is open; the second
	 * holds the summed usage in milliseconds.
	 */
	public static final String startUsageTime = "startUsageTime";
	public static final String fullUsageTime = "fullUsageTime";

    /**
     * A single receiver object is used, so onPause unregisters exactly the instance that onResume
     * registered.
     */
    private static BroadcastReceiver receiver = new ActivityStateHandlerBroadcastReceiver();
	
    /**
     * Holds the foreground activity between onResume and onPause and is null otherwise. The
     * receiver, isWlan and showMessage read it.
     */
    private static Activity activity;
	
    /**
     * Rebuilt on each onResume because a dialog is bound to the activity it was created with;
     * onPause dismisses both and sets them to null.
     */
    private static ProgressDialog syncProgressDialog;
    private static ProgressDialog loginProgressDialog;
    
    /**
     * Carries the pending delayed autosync. A Timer cannot take new tasks after cancel, so
     * onResume always swaps in a new one.
     */
    private static Timer backgroundSyncTimer = new Timer();

    /**
     * Should be called in an Activity's onResume() method as follows:
     *
     *<p><pre class="prettyprint">
     * &#064;Override
     * protected void onResume() {
     *     super.onResume();
     *     ActivityStateHandler.onResume(this);
     * }
     *</pre></p>
     *
     * @param activity the Activity calling this method
     */
	public static void onResume(Activity activity)
	{
		// Writes a start time only when none is stored, so a second resume without a pause in
		// between keeps the earlier start.
		setAppUsageStartTime();
		
		Log.d("ActivityStateHandler", "RESUME " + activity.getClass().getSimpleName());
		
		// Cancelling here drops an autosync that the previous onPause scheduled. A screen switch
		// within the delay therefore never triggers a sync.
		backgroundSyncTimer.cancel();
		backgroundSyncTimer = new Timer();
		
		ActivityStateHandler.activity = activity;
		
		// The horizontal style shows overall progress as the primary bar and detail progress as
		// the secondary bar; updateSyncDialog fills in both.
		syncProgressDialog = new BYProgressDialog(ActivityStateHandler.activity,
                ActivityStateHandler.activity.getString(R.string.synchronize), false,
                ProgressDialog.STYLE_HORIZONTAL);
		loginProgressDialog = new BYProgressDialog(ActivityStateHandler.activity,
                activity.getString(R.string.login), false, ProgressDialog.STYLE_SPINNER);
		
		// Registered before the updateSyncDialog call below, so sync broadcasts from then on
		// update these new dialogs.
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
				new IntentFilter("updateBroadcast")
				);
		
		// A failure in the daily checks is only printed, and onResume still goes on to refresh the
		// dialogs.
		try {
			DailyRequirementsService.doDailyRequirements(ActivityStateHandler.activity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Shows the dialogs at once if a sync or login is already running when the screen appears.
		updateSyncDialog(activity);
	}

    /**
     * Should be called in an Activity's onPause() method as follows:
     *
     *<p><pre class="prettyprint">
     * &#064;Override
     * protected void onPause() {
     *     super.onPause();
     *     ActivityStateHandler.onPause(this);
     * }
     *</pre></p>
     *
     * @param activity the Activity calling this method
     */
	public static void onPause(Activity activity)
	{
		// Closes the visit opened in onResume; setAppUsageTime explains the arithmetic.
		setAppUsageTime();
		
		Log.d("ActivityStateHandler", "PAUSE " + activity.getClass().getSimpleName());
		
		// Unregistered first, because the receiver works with the dialogs that are dismissed and
		// set to null just below.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);

		if(syncProgressDialog != null && syncProgressDialog.isShowing())
        {
            syncProgressDialog.dismiss();
        }
		syncProgressDialog = null;

		if(loginProgressDialog != null && loginProgressDialog.isShowing())
        {
            loginProgressDialog.dismiss();
        }
		loginProgressDialog = null;
		
		// A nonzero stored "default_force_new_sync" value turns autosync off. The activity must
		// also still be set, because the intent is built from its application context.
		boolean isForceNewSync = MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("default_force_new_sync").intValue() != 0;
		if (!isForceNewSync && ActivityStateHandler.activity != null)
		{
			Log.d(TAG, "Prepare to start autosync");
			// The application context is captured before the activity field is cleared at the end,
			// so the timer task never holds the paused activity.
			final Intent intentService = new Intent(ActivityStateHandler.activity.getApplicationContext(), BYSynchronizerService.class);
			final Context ctx = ActivityStateHandler.activity.getApplicationContext();
			intentService.putExtra(BYSynchronizerService.INTENT_CMD_KEY, BYSynchronizerService.CMD_START_SYNC);
			intentService.putExtra(BYSynchronizerService.CMD_START_SYNC_AUTOSYNC_KEY, true);
			// Compares exact classes, so a subclass of BYLearningActivity is reported as not
			// learning.
			boolean userIsLearning = activity.getClass() == BYLearningActivity.class;
			intentService.putExtra("com.meltavex.meltavex2.userIsLearning", userIsLearning);
			
			SharedPreferencesUtil prefUtil = new SharedPreferencesUtil(ActivityStateHandler.activity);
			BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
            // Anonymous users never autosync. With the WLAN-only preference off, any connection
            // qualifies; with it on, the active network must be Wi-Fi. Example: a registered user
            // with WLAN-only on and mobile data active gives false.
            boolean startAutosync = !user.isAnonymous() && (!prefUtil.isAutosyncWlanOnly() ||
                    (prefUtil.isAutosyncWlanOnly() && isWlan()));
            if (startAutosync) {
                int secondsDelay = AUTOSYNC_START_DELAY / 1000;
                Log.d(TAG, String.format("autosync will start in %d seconds", secondsDelay));
                // The task runs on the Timer's own thread after AUTOSYNC_START_DELAY ms, unless
                // the next onResume cancels the timer first.
                backgroundSyncTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // startService throws IllegalStateException when the platform does not
                        // allow starting a service from the background. The exception is logged
                        // through BYLogger so it does not escape the timer thread.
                        try {
                            ctx.startService(intentService);
                        } catch (IllegalStateException e) {
                            BYLogger.crashlyticsLog(e);
                        }
                    }
                }, AUTOSYNC_START_DELAY);
            } else {
                Log.d(TAG, String.format(
                        "autosync will not be triggered for reasons: [user is anonymous: %b], " +
                                "[wlan available: %b], [wlan only sync: %b]", user.isAnonymous(),
                        isWlan(), prefUtil.isAutosyncWlanOnly()));
            }
		}
		
		// Cleared so that the receiver and isWlan see no activity until the next onResume.
		ActivityStateHandler.activity = null;
	}

    /**
     * Returns true only when an active network exists and its type is Wi-Fi; with no active
     * network it returns false. It reads the static activity, so it is called while one is set.
     */
    private static boolean isWlan() {
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Shows a non-cancelable alert whose single OK button just closes it. It is built on the
     * static activity, so it needs a resumed screen.
     */
    private static void showMessage(String title, String message, int msgType, String errorMessage) {

        String okButtonText = "OK";
        // use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStateHandler.activity);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okButtonText, null);

        builder.setTitle(title);
        // create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens a usage visit by writing the current time under startUsageTime, but only when the
     * stored value is 0.
     */
    private static void setAppUsageStartTime() {
        long now = System.currentTimeMillis();
        SharedPreferences sharedPreferences = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.getLong(startUsageTime, 0) == 0) {
            editor.putLong(startUsageTime, now);
            editor.apply();
        }
    }

    /**
     * Adds the time since the stored start to the running total. Example: start 1000, now 61000
     * and total 5000 store a new total of 65000. The start is then cleared, so the next resume
     * starts the next visit.
     */
    private static void setAppUsageTime() {
        long now = System.currentTimeMillis();
        SharedPreferences sharedPreferences = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long oldStartTime = sharedPreferences.getLong(startUsageTime, 0);
        long oldFullTime = sharedPreferences.getLong(fullUsageTime, 0);
        editor.putLong(fullUsageTime, (now - oldStartTime) + oldFullTime);
        editor.putLong(startUsageTime, 0);
        editor.apply();
    }
    
    /**
     * Handles "updateBroadcast" intents. The message type comes from INTENT_MSG_KEY and is -1 when
     * missing, which matches no branch. Dialogs appear only when the resumed activity is an
     * AppCompatActivity.
     */
    private static final class ActivityStateHandlerBroadcastReceiver extends BroadcastReceiver
    {
        /**
         * Takes no state; everything it acts on comes from the static fields and the intent.
         */
        public ActivityStateHandlerBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Progress dialogs are refreshed only while an activity is resumed, because they exist
            // only then.
            if (activity != null)
            {
                updateSyncDialog(context);
            }
            
            int msgType = intent.getIntExtra(BYSynchronizerService.INTENT_MSG_KEY, -1);
            
            // Each message type is tested in its own if statement rather than an else-if chain,
            // and each branch also requires an AppCompatActivity.
            if (msgType == BYSynchronizerService.MSG_LOGIN_FAILED && activity instanceof AppCompatActivity)
            {
            	Log.d(TAG, "MSG_LOGIN_FAILED");
                BYDialogCreator.getInstance((AppCompatActivity) activity).createLoginFailedDialog();
            }

            if (msgType == BYSynchronizerService.MSG_AGB_NOT_ACCEPTED && activity instanceof AppCompatActivity)
            {
                final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                Log.d(TAG, "MSG_AGB_NOT_ACCEPTED");

                // Runs when the legal terms are accepted. On the login screen it first moves to
                // home, then it logs in again: the legal check sends the accepted version to the
                // server, and the login goes on.
                Callable<Void> callback = new Callable<Void>()
                {
                    @Override
                    public Void call() throws Exception
                    {
                        Log.d(TAG, "BYAcceptLegalsDialog - accepted");
                        if (appCompatActivity instanceof BYLoginActivity) {
                            ((BYLoginActivity) appCompatActivity).startHomeActivity();
                        }
                        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
                        BYSynchronizerService.sendLoginCommand(appCompatActivity, user.getUsername(), user.getPassword());
                        return null;
                    }
                };
                BYAcceptLegalsDialog dialog = new BYAcceptLegalsDialog(appCompatActivity, callback);
                dialog.show(appCompatActivity.getSupportFragmentManager(), "acceptDialog");
            }

            if (msgType == BYSynchronizerService.MSG_WRONG_DBVERSION && activity instanceof AppCompatActivity)
            {
            	Log.d(TAG, "MSG_WRONG_DBVERSION");
                BYDialogCreator.getInstance((AppCompatActivity) activity).createDialogWrongDBVersion();
            }

            if (msgType == BYSynchronizerService.MSG_ACCOUNT_NOT_ACTIVATED && activity instanceof AppCompatActivity)
            {
            	Log.d(TAG, "MSG_ACCOUNT_NOT_ACTIVATED");
                BYDialogCreator.getInstance((AppCompatActivity) activity).createAccountNotActivated();
            }

            if (msgType == BYSynchronizerService.MSG_ACCESS_DENIED && activity instanceof AppCompatActivity)
            {
            	Log.d(TAG, "MSG_ACCESS_DENIED");
                Callable<Void> onRoleExpired = new Callable<Void>()
                {
                    @Override
                    public Void call() throws Exception {
                        // Opens the login screen with the stored username and a flag that marks
                        // the previous login as failed. Request code 1 sends the result back to
                        // the current activity.
                        Intent intent = new Intent(activity, BYLoginActivity.class);
                        intent.putExtra(BYSynchronizerService.CMD_LOGIN_USERNAME_KEY,
                                MeltaVex2.dataManager().getUserDAO().loadUser().getUsername());
                        intent.putExtra(BYSynchronizerService.PREVIOUS_LOGIN_FAILED,
                                true);
                        activity.startActivityForResult(intent, 1);
                        return null;
                    }
                };
                BYDialogCreator.getInstance((AppCompatActivity) activity).createUserRoleExpired(onRoleExpired);
            }
            
            if (msgType == BYSynchronizerService.MSG_SYNC_SUCCEEDED && activity instanceof AppCompatActivity)
            {
            	Log.d(TAG, "MSG_SYNC_SUCCEEDED");

                // The order of the instanceof checks decides which reaction a screen gets. Any
                // AppCompatActivity not listed gets the generic success dialog.
                if (activity instanceof BYHomePieChartActivity) {
                    ((BYHomePieChartActivity) activity).showStaticsOverviewAfterSync();
                } else if (activity instanceof BYHomeActivity) {
                    ((BYHomeActivity) activity).gotoCatalog(null);
                } else if (activity instanceof BYShopActivity) {
                    ((BYShopActivity) activity).showPurchaseSuccessDialog();
                } else {
                    BYDialogCreator.getInstance((AppCompatActivity) activity).createSyncSuccessDialog();
                }
            }

            // A quiet success shows no dialog; its only effects are log lines and the logout
            // handling below.
            if (msgType == BYSynchronizerService.MSG_SYNC_SUCCEEDED_QUIET && activity instanceof AppCompatActivity)
            {
            	Log.d(TAG, "MSG_SYNC_SUCCEEDED_QUIET");
                if (activity instanceof BYLobbyActivity)
                {
                	Log.d(TAG, "MSG_SYNC_SUCCEEDED_QUIET in BYLobbyActivity");
                }
            }
                
            if (msgType == BYSynchronizerService.MSG_SERVER_UNREACHABLE && activity instanceof AppCompatActivity)
            {
            	Log.d(TAG, "MSG_SERVER_UNREACHABLE");

                BYDialogCreator.getInstance((AppCompatActivity) activity).createServerUnreachable();
            }
            
            if (msgType == BYSynchronizerService.MSG_NO_CONNECTION && activity instanceof AppCompatActivity)
            {
            	Log.d(TAG, "MSG_NO_CONNECTION");
                BYDialogCreator.getInstance((AppCompatActivity) activity).createNoInternetConnectionAvailable();
            }
            
            if (msgType == BYSynchronizerService.MSG_MAX_DEVICES_COUNT_REACHED && activity instanceof AppCompatActivity)
            {
            	Log.d(TAG, "MSG_MAX_DEVICES_COUNT_REACHED");
                BYDialogCreator.getInstance((AppCompatActivity) activity).createMaxDevicesCountReached();
            }
            
            if (msgType == BYSynchronizerService.MSG_MAINTAINANCE_MODE && activity instanceof AppCompatActivity)
            {
            	Log.d(TAG, "MSG_MAINTAINANCE_MODE");
                BYDialogCreator.getInstance((AppCompatActivity) activity).createPreCallServiceCheckFailed();
            }
            
            if (msgType == BYSynchronizerService.MSG_AUTHOR_NEEDS_SAFE_SYNC && activity instanceof AppCompatActivity)
            {
            	Log.d(TAG, "MSG_AUTHOR_NEEDS_SAFE_SYNC");
                BYDialogCreator.getInstance((AppCompatActivity) activity).createAuthorNeedsSafeSync();
            }
            
            if (msgType == BYSynchronizerService.MSG_SYNC_FAILED && activity instanceof AppCompatActivity)
            {
            	Log.d(TAG, "MSG_SYNC_FAILED");
                BYDialogCreator.getInstance((AppCompatActivity) activity).createSyncErrorDialog();

            }

            if (msgType == BYSynchronizerService.MSG_FILECARDS_EXCEEDED && activity instanceof AppCompatActivity) {
                Log.d(TAG, "MSG_FILECARDS_EXCEEDED");
                BYDialogCreator.getInstance((AppCompatActivity) activity).createFilecardExceededError();
            }

            if (msgType == BYSynchronizerService.MSG_QUOTA_EXCEEDED && activity instanceof AppCompatActivity) {
                Log.d(TAG, "MSG_QUOTA_EXCEEDED");
                BYDialogCreator.getInstance((AppCompatActivity) activity).createQuotaExceededError();
            }

            if (msgType == BYSynchronizerService.MSG_GAME_SYNC_FAILED && activity instanceof AppCompatActivity) {
                Log.d(TAG, "MSG_GAME_SYNC_FAILED");
                // Leaves the lobby only while a game sync is marked as running; otherwise the
                // failure is just logged.
                if (BYSynchronizerService.isGameSync() && activity instanceof BYLobbyActivity)
                {
                    ((BYLobbyActivity)activity).leaveLobbyWithFailedSyncDialog();
                }
            }
            
            if (msgType == BYSynchronizerService.MSG_WRONG_USER && activity instanceof AppCompatActivity)
            {
            	Log.d(TAG, "MSG_WRONG_USER");
                BYDialogCreator.getInstance((AppCompatActivity) activity).createWrongUserDialog();
            }

            // A pending logout waits for a final sync result. Success, quiet or not, continues to the
            // logout screen, and the listed failures show an error. The flag is reset in both
            // cases so later broadcasts do not repeat the action.
            if (activity instanceof BYConfigActivity && ((BYConfigActivity) activity).isLogoutRunning())
            {
                // A quiet success also completes a pending logout, even though it shows no dialog
                // above.
                if (msgType == BYSynchronizerService.MSG_SYNC_SUCCEEDED || msgType == BYSynchronizerService.MSG_SYNC_SUCCEEDED_QUIET)
                {
                    ((BYConfigActivity) activity).setIsLogoutRunning(false);
                    Intent logoutIntent = new Intent(activity, BYLogoutActivity.class);
                    // The start goes through the context passed to onReceive rather than the
                    // activity. Starting from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(logoutIntent);
                    
                }
                    
                // MSG_SYNC_ABORTED appears only here, so outside a pending logout it only triggers
                // the progress refresh.
                if (msgType == BYSynchronizerService.MSG_SYNC_FAILED ||
                    msgType == BYSynchronizerService.MSG_SYNC_ABORTED ||
                    msgType == BYSynchronizerService.MSG_SERVER_UNREACHABLE ||
                    msgType == BYSynchronizerService.MSG_QUOTA_EXCEEDED ||
                    msgType == BYSynchronizerService.MSG_FILECARDS_EXCEEDED)
                {
                    ((BYConfigActivity) activity).setIsLogoutRunning(false);                   
                    ((BYConfigActivity) activity).alertErrorSync();
                }
                
            }
        }
    }

    /**
     * Mirrors the service state into the two dialogs. The sync dialog is shown while isSyncing,
     * with its bars read from the max, overall and detail progress stored in preferences, and it
     * is reset to 0 when hidden. The login spinner is shown while isLogginIng. During a game sync
     * neither dialog is touched, so each keeps its current state. Called from onResume and, while
     * an activity is set, from each received broadcast.
     */
    private static void updateSyncDialog(Context context)
    {
    	SharedPreferencesUtil prefUtil = new SharedPreferencesUtil(context);

        if (BYSynchronizerService.isGameSync()) // don't show any dialog in game_sync
        {
            return;
        }

        if(BYSynchronizerService.isSyncing())
        {
            if(!syncProgressDialog.isShowing())
                    syncProgressDialog.show();

            // The maximum is set before the progress, because ProgressBar clamps progress to the
            // current maximum. Example: with an old max of 100 and a new max of 200, setting
            // progress 150 first would show 100.
            syncProgressDialog.setMax(prefUtil.getOverallProgressMax());
            syncProgressDialog.setProgress(prefUtil.getOverallProgress());
            syncProgressDialog.setSecondaryProgress(prefUtil.getDetailProgress());
        }
        else
        {
            if(syncProgressDialog.isShowing())
            {
                // Resetting to 0 lets the next sync start from an empty bar.
                syncProgressDialog.setProgress(0);
                syncProgressDialog.dismiss();
            }
        }

        if(BYSynchronizerService.isLogginIng())
        {
            if(!loginProgressDialog.isShowing())
                loginProgressDialog.show();
        }
        else
        {
            // Closed only when showing, mirroring the sync dialog handling above.
            if(loginProgressDialog.isShowing())
                loginProgressDialog.dismiss();
        }
    }
}

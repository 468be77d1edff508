/*
 * Builds and shows the app's modal alerts (errors, confirmations, notices, rating prompts and
 * purchase offers) on whichever activity was passed most recently to a constructor. Each public
 * method follows the same order: make a BYAlertDialog, or a BYListenerAlertDialog when something
 * must run on a button press, then set the title and mood, the message and the buttons, and
 * finally show it through the activity's support fragment manager under a string tag. All text
 * comes from string resources resolved by that shared activity, sometimes with a caller's message
 * or number appended. Button presses either run a Callable supplied here or by the caller, or
 * carry a string identifier for code elsewhere to react to.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.SpannableString;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYFeatureType;
import com.meltavex.meltavex2.ui.BYHomePieChartActivity;
import com.meltavex.meltavex2.ui.BYSSOLoginActivity;
import com.meltavex.meltavex2.ui.BYSubShopActivity;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Instances hold no state of their own: every method reads the one static activity, so any
 * instance shows its dialogs on the activity most recently given to any constructor.
 */
public class BYDialogCreator {

	/**
	 * Serves both as the fragment tag for syncBeforeShare's dialog and as the key it looks up
	 * first, so the two uses must stay the same string.
	 */
	private static final String TAG_SYNC_BEFORE_SHARE = "syncBeforeShare";

	/**
	 * Passed as the positive button's identifier in createLoginFailedDialog; being public, other
	 * classes can compare a pressed button's identifier against this exact value.
	 */
	public  final static String							LOGIN_FAILED_OK_BUTTON_ID	= "LOGIN_FAILED_OK_BUTTON_ID";

	/**
	 * Overwrites the shared static activity, replacing whatever earlier instances had set, so
	 * dialogs from an older instance now appear on this activity.
	 */
	public BYDialogCreator(FragmentActivity activity) {
		// Only this write takes the lock; getActivity and the dialog methods read the field
		// without it.
		synchronized (lock){
			BYDialogCreator.activity = activity;
		}
	}

	/**
	 * Starts as null, so calling any dialog method or helper before a constructor has run throws a
	 * NullPointerException at the first getString or getSupportFragmentManager call.
	 */
	private static FragmentActivity activity;

	/**
	 * Used only by the constructor to guard its write to the static activity.
	 */
	private static final Object lock = new Object();

	/**
	 * Returns a fresh instance on every call rather than a cached one, and each call also replaces
	 * the shared activity.
	 */
	public static BYDialogCreator getInstance(FragmentActivity activity)
	{
		return new BYDialogCreator(activity);
	}


	/**
	 * Resolves a resource id through the shared activity, so the text follows that activity's
	 * current locale and configuration.
	 */
	private String getString(int resourceId) {
		return activity.getString(resourceId);
	}

	/**
	 * Fills one format placeholder; for example createFilecardExceededError passes the resolved
	 * "more" string here as the argument.
	 */
	private String getString(int resourceId, String formatArgument){
		return activity.getString(resourceId, formatArgument);
	}

	/**
	 * Uses getText instead of getString, so styling spans in the resource, such as links, are kept
	 * in the returned CharSequence instead of being dropped to plain text.
	 */
	private CharSequence getStringWithLink(int resourceId) {
		return activity.getText(resourceId);
	}

	/**
	 * Static accessor for the shared activity; returns null until a constructor has run.
	 */
	public static FragmentActivity getActivity() {
		return activity;
	}

	/**
	 * Base pattern for most methods below: a plain BYAlertDialog with an error title in negative
	 * mood, a fixed message, a single OK button with no identifier or callback, and a tag naming
	 * the case.
	 */
	public void createUnexpectedExceptionBugReport(){
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_unexpected_bugReport));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "error_unexpected_bugReport");
	}

	public void createLessonCannotBeSharedNotSynchronizedDialog(){
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.sharing_failed_not_synchronized));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "sharing_failed_not_synchronized");
	}

	/**
	 * Shown under the tag "error_unexpected_bugReport", the same tag used by
	 * createUnexpectedExceptionBugReport and createLessonPreviouslySharedBugReport.
	 */
	public void createLessonDeletedCannotShareDialog(){
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.sharing_failed_lesson_deleted));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "error_unexpected_bugReport");
	}

	public void createLessonPreviouslySharedBugReport(){
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.sharing_lesson_shared_already));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "error_unexpected_bugReport");
	}

	/**
	 * The caller's text follows the resource message after " error: "; string concatenation turns
	 * a null message into the word "null" instead of throwing.
	 */
	public void createUnexpectedExceptionMail(String message) {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_unexpected_mail) + " error: " + message);
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "error_unexpected_mail");

	}

	/**
	 * Shows server-supplied text as given, with no resource lookup; this overload has no callback
	 * and shares its tag with the next one.
	 */
	public void createServerUserMessageError(String message) {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(message);
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "error_server_user_message");
	}
	
	/**
	 * Same dialog as the overload above, but built as a BYListenerAlertDialog so the caller's
	 * Callable is handed to it; newInstance gets false for both of its flags.
	 */
	public void createServerUserMessageError(String message, Callable<Void> callback) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(callback, false, false);
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(message);
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "error_server_user_message");
	}

	public void createNoLessonForCreatingFileCard() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_no_lesson_for_creating_fileard));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "createNoLessonForCreatingFileCard");
	}

	/**
	 * One dialog serves two outcomes: init picks the initialization text, otherwise a registration
	 * text is used, and each case gets its own tag.
	 */
	public void createRegistrationSuccess(Callable<?> callBack, boolean init) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(callBack, true, false);
		dialog.setTitle(getString(R.string.welcome_to_by), BYAlertDialog.MOOD_POSITIVE);

		if(init){
			dialog.setMessage(getString(R.string.initialize_success));
			dialog.setPositiveButton(getString(android.R.string.ok));
			dialog.show(activity.getSupportFragmentManager(), "initialize_success");
		} else {
			// When not initializing, the MeltaVex2.SERVER_AUTO_ACTIVATES_ON_REGISTRATION flag
			// picks the message: true gives register_success_active, false gives
			// register_success_inactive.
			dialog.setMessage(getString((MeltaVex2.SERVER_AUTO_ACTIVATES_ON_REGISTRATION)?R.string.register_success_active:R.string.register_success_inactive));
			dialog.setPositiveButton(getString(android.R.string.ok));
			dialog.show(activity.getSupportFragmentManager(), "register_success");
		}


	}


	/**
	 * Reuses the welcome title and the "register_success" tag of createRegistrationSuccess, while
	 * only the message text differs.
	 */
	public void createRenamingSuccessDialog(Callable<?> callBack) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(callBack, true, false);
		dialog.setTitle(getString(R.string.welcome_to_by), BYAlertDialog.MOOD_POSITIVE);
		dialog.setMessage(getString(R.string.renaming_success));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "register_success");


	}

	/**
	 * Validation errors from here to createDataSecurityNotAccepted each follow the base pattern
	 * and differ only in message resource and tag.
	 */
	public void createInvalidEmail() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.register_invalid_email));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "register_invalid_email");
	}

	/**
	 * Its tag names the login screen ("login_empty_email") while the other validation tags here
	 * use the register prefix.
	 */
	public void createEmptyEmail() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.email_empty));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "login_empty_email");
	}

	public void createPasswordTooShort() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.register_password_too_short));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "register_password_too_short");

	}

	public void createUsernameAlreadyExists() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.register_duplicate_account));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "register_duplicate_account");
	}

	public void createAGBNotAccepted() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.register_agb_not_accepted));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "register_agb_not_accepted");
	}

	public void createDataSecurityNotAccepted() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.register_datasecurity_not_accepted));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "register_datasecurity_not_accepted");
	}

	/**
	 * The three selection dialogs from here on pass true for both newInstance flags and add a No
	 * button beside OK, where the single-button listener dialogs elsewhere pass a different pair.
	 */
	public void createAddAllSubLessonSelectionDialog(Callable<?> callBack) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(callBack, true, true);
		dialog.setTitle(getString(R.string.catalog_learnselection), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.catalog_learnselection_add));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.setNegativeButton(getString(android.R.string.no));
		dialog.show(activity.getSupportFragmentManager(), "add_all_sublessons_from_selection");
	}

	/**
	 * Same shape as the add-all dialog, only message and tag change.
	 */
	public void createRemoveAllSubLessonSelection(Callable<?> callBack) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(callBack, true, true);
		dialog.setTitle(getString(R.string.catalog_learnselection), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.catalog_learnselection_remove));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.setNegativeButton(getString(android.R.string.no));
		dialog.show(activity.getSupportFragmentManager(), "remove_all_sublessons_from_selection");
	}

	/**
	 * Uses the delete title rather than the learn-selection title of the two dialogs above.
	 */
	public void createRemoveAllSelectedItems(Callable<?> callBack) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(callBack, true, true);
		dialog.setTitle(getString(R.string.delete), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.catalog_selection_remove));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.setNegativeButton(getString(android.R.string.no));
		dialog.show(activity.getSupportFragmentManager(), "remove_all_selected_items");
	}


	public void createLoginFailedDialog() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_login_failed));
		// Attaches LOGIN_FAILED_OK_BUTTON_ID to OK, which is what distinguishes this dialog's
		// button from the many plain OK buttons.
		dialog.setPositiveButton(getString(android.R.string.ok), LOGIN_FAILED_OK_BUTTON_ID);
		dialog.show(activity.getSupportFragmentManager(), "loginErrorDialog");
	}


	/**
	 * Built with BYAlertDialog.newInstance(false) instead of the constructor; the Yes button
	 * carries the caller's identifier while No carries none.
	 */
	public void createConfirmAbortOfExam(String okButtonId){
		BYAlertDialog dialog = BYAlertDialog.newInstance(false);
		dialog.setTitle(getString(R.string.learning_exam_cancel_short), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.learning_exam_cancel_long));
		dialog.setPositiveButton(getString(android.R.string.yes), okButtonId);
		dialog.setNegativeButton(getString(android.R.string.no));
		dialog.show(activity.getSupportFragmentManager(), "confirmAbort");
	}

	/**
	 * The callback finishes the activity that is stored in the static field when OK is pressed,
	 * not necessarily the one current when the dialog was built.
	 */
	public void createMediaPlayDialogFileNotFound(){
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(new Callable<Void>() {
			
			@Override
			public Void call() throws Exception {
				// Reads the static activity at click time, so a constructor call made after
				// showing the dialog changes which activity is closed.
				activity.finish();
				return null;
			}
		}, false, true);
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_media_file_not_found));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "error_media_file_not_found");
	}

	/**
	 * Same finishing callback and flags as createMediaPlayDialogFileNotFound, differing only in
	 * message and tag.
	 */
	public void createMediaPlayErrorDialog(){
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(new Callable<Void>() {
			
			@Override
			public Void call() throws Exception {
				activity.finish();
				return null;
			}
		}, false, true);
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_mediaplay));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "mediaPlayErrorDialog");
	}

	/**
	 * Positive mood, and the OK button carries the caller's identifier so the receiving code can
	 * tell this dialog's button apart.
	 */
	public void createLongTermMemoryModeFinished(String identifier){
		BYAlertDialog dialog = BYAlertDialog.newInstance(false);
		dialog.setTitle(getString(R.string.learning_longterm_finished_short), BYAlertDialog.MOOD_POSITIVE);
		dialog.setMessage(getString(R.string.learning_longterm_finished_long));
		dialog.setPositiveButton(getString(android.R.string.ok), identifier);
		dialog.show(activity.getSupportFragmentManager(), "longTermMemoryFinished");
	}


	/**
	 * Declared as a BYAlertDialog but built through BYListenerAlertDialog.newInstance, so the
	 * callback is still attached.
	 */
	public void createWrongUserDialog(){
		BYAlertDialog dialog = BYListenerAlertDialog.newInstance(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// finish() only marks the activity to close, so it can still serve as the Context
				// for the login intent and for startActivity on the next lines.
				activity.finish();
				Intent i = new Intent(activity, BYSSOLoginActivity.class);
				activity.startActivity(i);
				return null;
			}
		}, false, true);
		dialog.setTitle(getString(R.string.sync_failed_short), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_login_wrong_user));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "syncErrorDialog");
	}

	/**
	 * Shares the "syncErrorDialog" tag with createWrongUserDialog; the message is shown as given.
	 */
	public void createSyncErrorDialog(String message){
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.sync_failed_short), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(message);
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "syncErrorDialog");
	}
	
	/**
	 * Convenience overload that supplies the default sync_failed_long text to the one-argument
	 * version.
	 */
	public void createSyncErrorDialog(){
		createSyncErrorDialog(getString(R.string.sync_failed_long));
	}
	
	/**
	 * lobbyID is declared final so the anonymous Callable can capture it; pressing "try again"
	 * resends the join message for that lobby.
	 */
	public void createSyncErrorDialogForLobby(final String lobbyID){
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// Goes through the websocket client returned by MeltaVex2.getGameWebsocketClient
				// at click time, not one captured when the dialog was built.
				MeltaVex2.getGameWebsocketClient().sendJoinMessage(lobbyID);
				return null;
			}
		}, false, true);
		dialog.setTitle(getString(R.string.sync_failed_short), BYAlertDialog.MOOD_NEGATIVE);
		// Calls activity.getString directly; the result is the same as the private getString
		// helper used elsewhere.
		dialog.setMessage(activity.getString(R.string.lobby_sync_failed));
		dialog.setPositiveButton(activity.getString(R.string.try_again));
		dialog.setNegativeButton(activity.getString(R.string.abortButton));
		dialog.show(activity.getSupportFragmentManager(), "syncErrorDialogLobby");
	}


	/**
	 * After OK the callback may open the pie-chart home screen; the dialog text itself is fixed.
	 */
	public void createSyncSuccessDialog(){
		BYAlertDialog dialog =
				BYListenerAlertDialog.newInstance(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// Reads preferences named after the package in private mode through the
					// application context, not the shared activity.
					SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
					// A missing "introTourRunning" entry counts as true, so with no stored value
					// the next check depends only on the build flag.
					boolean introTourRunning = prefs.getBoolean("introTourRunning", true);

						// Both conditions must hold: for example introTourRunning true with
						// PIE_CHART_HOME_SCREEN false starts nothing and the callback just returns
						// null.
						if (introTourRunning && BuildConfig.PIE_CHART_HOME_SCREEN) {
							Intent i = new Intent(activity, BYHomePieChartActivity.class);
							activity.startActivity(i);
						}
					return null;
				}}, false, false);

			dialog.setTitle(getString(R.string.sync_succeeded_short), BYAlertDialog.MOOD_POSITIVE);
			dialog.setMessage(getString(R.string.sync_succeeded_long));
			dialog.setPositiveButton(getString(android.R.string.ok));
			dialog.show(activity.getSupportFragmentManager(), "syncSuccessDialog");

	}

	/**
	 * Takes a SpannableString so any spans the caller built stay in the message.
	 */
	public void createLongtermmemoryRemindDialog(SpannableString message) {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.notification_content_title), BYAlertDialog.MOOD_POSITIVE);
		dialog.setMessage(message);
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "NotificationDialog");
	}

	/**
	 * These three learning notices use positive mood even though they report that nothing can be
	 * learned.
	 */
	public void createNothingToLearnDialog(){
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.catalog_learn_nothing_to_learn_short), BYAlertDialog.MOOD_POSITIVE);
		dialog.setMessage(getString(R.string.catalog_learn_nothing_to_learn_long));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "nothingToLearnDialog");
	}

	public void createNotEnoughCardsToLearnDialog(){
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.catalog_learn_not_enough_selected_short), BYAlertDialog.MOOD_POSITIVE);
		dialog.setMessage(getString(R.string.catalog_learn_not_enough_selected_long));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "notEnoughCardsToLearnDialog");
	}

	public void createNoCardsInLessonDialog(){
		BYAlertDialog dialog = new BYAlertDialog();
		// Reuses the nothing-to-learn title with a message specific to an empty lesson.
		dialog.setTitle(getString(R.string.catalog_learn_nothing_to_learn_short), BYAlertDialog.MOOD_POSITIVE);
		dialog.setMessage(getString(R.string.catalog_learn_no_cards_in_lesson));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "noCardsInLessonDialog");
	}

	/**
	 * The caller's Callable goes to the dialog with both newInstance flags false, the same pair
	 * used by the server-message overload.
	 */
	public void noCardsInDatabase(Callable<Void> onOkCallback)
	{
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(onOkCallback, false, false);
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.catalog_no_cards_in_database));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "noCardsInDatabase");
	}

	/**
	 * Uses the one-argument setTitle with no mood; the same form appears in createNoLearnSelection
	 * and the password and registration dialogs below.
	 */
	public void createSelectLessonDialog() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.catalog_select_category_short));
		dialog.setMessage(getString(R.string.catalog_select_category_long));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "selectLessonDialog");
	}

	public void createNoLearnSelection(){
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.catalog_learn_no_lessons_selected_short));
		dialog.setMessage(getString(R.string.chart_empty_learnselection));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "noLearnSelectionDialog");
	}

	/**
	 * Network and server errors from here to createAlreadyRegistered follow the base pattern.
	 */
	public void createNoInternetConnectionAvailable() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_no_internet));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "nointernetDialog");
	}

	public void connectionToServerFailed() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_communication_failed));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "communicationFailed");
	}

	/**
	 * Shown under the tag "createTimeout", which createServerUnreachableWithId also uses.
	 */
	public void createServerUnreachable() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_server_unreachable));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "createTimeout");
	}

	/**
	 * Same dialog as createServerUnreachable, but the OK button carries the caller's id so the
	 * receiver can react to it.
	 */
	public void createServerUnreachableWithId(String id) {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_server_unreachable));
		dialog.setPositiveButton(getString(android.R.string.ok), id);
		dialog.show(activity.getSupportFragmentManager(), "createTimeout");
	}

	public void createAlreadyRegistered() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_already_registered));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "createAlreadyRegistered");
	}

	/**
	 * Neutral mood and the note title mark these two as hints rather than errors.
	 */
	public void createNoFileCardTypeSelected() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_NEUTRAL);
		dialog.setMessage(getString(R.string.error_no_filecard_type_selected));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "createNoFileCardTypeSelected");
	}

	public void createAtLeastOneMultipleChoiceAnswer() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_NEUTRAL);
		dialog.setMessage(getString(R.string.error_at_least_one_multiplechoice_answer));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "createAtLeastOneMultipleChoiceAnswer");
	}

	/**
	 * Shared builder for purchase prompts: the Callable opens BYSubShopActivity, and callers add
	 * the title, message and buttons themselves.
	 */
	private BYListenerAlertDialog clickToShop()
	{
		// The lambda reads the static activity when it runs, so the shop opens from whichever
		// activity is stored at that moment.
		return BYListenerAlertDialog.newInstance(() -> {
			Intent i = new Intent(activity, BYSubShopActivity.class);
			activity.startActivity(i);
			return null;
		}, true, true);
	}

	/**
	 * Shares the "createNotPremium" tag with createNotPremium; only the message differs.
	 */
	public void createFilecardFormattingNotAllowed() {

		BYListenerAlertDialog dialog = clickToShop();
		dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_POSITIVE);
		dialog.setMessage(getString(R.string.filecardformatting_only_for_premium));

		// The purchase button appears only when the user lacks NO_IN_APP_PURCHASES; with that
		// right the dialog offers just Back.
		if(!BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.NO_IN_APP_PURCHASES)) {
			dialog.setPositiveButton(getString(R.string.purchase_now));
		}
		dialog.setNegativeButton(getString(R.string.back));

		dialog.show(activity.getSupportFragmentManager(), "createNotPremium");
	}

	/**
	 * Same structure as createFilecardFormattingNotAllowed, with the general premium-only message.
	 */
	public void createNotPremium() {
		
		BYListenerAlertDialog dialog = clickToShop();
		dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_POSITIVE);
		dialog.setMessage(getString(R.string.only_for_premium));

		if(!BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.NO_IN_APP_PURCHASES)) {
			dialog.setPositiveButton(getString(R.string.purchase_now));
		}

		dialog.setNegativeButton(getString(R.string.back));

		dialog.show(activity.getSupportFragmentManager(), "createNotPremium");
	}

	/**
	 * Informational notice in the base pattern with note title and positive mood.
	 */
	public void createAvailableSoon() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_POSITIVE);
		dialog.setMessage(getString(R.string.availableSoon));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "createAvailableSoon");
	}

	public void createAccountNotActivated() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_account_not_activated));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "createAccountNotActivated");
	}

	/**
	 * Passes the literal 2 as the mood argument rather than one of the named BYAlertDialog
	 * constants.
	 */
	public void createUserRoleExpired(Callable<Void> callBack) {
		BYListenerAlertDialog dialogroleexpired = BYListenerAlertDialog.newInstance(callBack, false, false);
		dialogroleexpired.setTitle(getString(R.string.error), 2);
		dialogroleexpired.setMessage(getString(R.string.error_user_role_expired));
		dialogroleexpired.setPositiveButton(getString(android.R.string.ok));
		dialogroleexpired.show(activity.getSupportFragmentManager(), "createUserRoleExpired");

	}

	/**
	 * Plain error in the base pattern, keyed to its own tag.
	 */
	public void createAuthorNeedsSafeSync() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_author_needs_safe_sync));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "createAuthorNeedsSafeSync");
	}

	/**
	 * The tag says "createVideoNotSupported" while the message covers media types in general.
	 */
	public void createMediaTypeNotSupported() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_NEUTRAL);
		dialog.setMessage(getString(R.string.error_not_supporting_mediatype));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "createVideoNotSupported");
	}

	/**
	 * The two filecard notices use the note title with negative mood.
	 */
	public void createFilecardNotEditable() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_filecard_not_editable));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "error_filecard_not_editable");		
	}

	public void createFilecardNotDeletable() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_filecard_not_deletable));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "error_filecard_not_deletable");		
	}

	/**
	 * Plain error in the base pattern.
	 */
	public void createSyncAborted() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.sync_aborted));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "sync_abortedDialog");
	}

	/**
	 * Plain error in the base pattern under the "precallDialog" tag.
	 */
	public void createPreCallServiceCheckFailed(){
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_precall_service_message));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "precallDialog");
	}

	public void createMaxDevicesCountReached() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		// Marked non-cancelable, so the dialog can only be closed with its OK button.
		dialog.setCancelable(false);
		dialog.setMessage(getString(R.string.error_max_devices_reached));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "max_count_reachedDialog");
	}


	/**
	 * Purchase prompt built on clickToShop, made non-cancelable so only Back or purchase closes
	 * it.
	 */
	public void createFilecardExceededError() {

		BYListenerAlertDialog dialog = clickToShop();
		dialog.setTitle(getString(R.string.error_data_synchronisation), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setCancelable(false);
		// The "more" string is resolved first and inserted as the format argument of
		// error_filecards_exceeded.
		dialog.setMessage(getString(R.string.error_filecards_exceeded, getString(R.string.more)));

		// Same rights check as the other premium prompts: with NO_IN_APP_PURCHASES held, only Back
		// is shown.
		if(!BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.NO_IN_APP_PURCHASES)) {
			dialog.setPositiveButton(getString(R.string.purchase_now));
		}
		dialog.setNegativeButton(getString(R.string.back));
		dialog.show(activity.getSupportFragmentManager(), "filecards_exceeded");
	}

	/**
	 * Unlike the file-card limit dialog, this one adds the purchase button without checking the
	 * user's rights.
	 */
	public void createQuotaExceededError() {
		
		BYListenerAlertDialog dialog = clickToShop();
		dialog.setTitle(getString(R.string.error_data_synchronisation), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setCancelable(false);
		dialog.setMessage(getString(R.string.error_quota_exceeded, getString(R.string.more)));		
		dialog.setNegativeButton(getString(R.string.back));
		// The negative button is set before the positive one here; the call order does not decide
		// the buttons, each setter names its own.
		dialog.setPositiveButton(getString(R.string.purchase_now));
		dialog.show(activity.getSupportFragmentManager(), "quota_exceeded");
		
	}

	/**
	 * OK runs openMeltavexInMarket through the dialog's callback.
	 */
	public void createDialogWrongDBVersion() {
		BYListenerAlertDialog dialog = BYListenerAlertDialog
				.newInstance(new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						// OK opens the store search for this package through openMeltavexInMarket.
						openMeltavexInMarket();
						return null;
					}
				},false, true);
		dialog.setTitle(getString(R.string.error),
				BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_wrong_db));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(),
				"wrongDBDialog");
	}

	/**
	 * Plain error with no callback, so OK only closes it.
	 */
	public void createDialogWrongAPILevel() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error),
				BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_wrong_api));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(),
				"wrongAPIVersion");
	}

	/**
	 * Confirmation with No and OK; the caller's Callable is passed with both flags true, as in the
	 * selection dialogs.
	 */
	public void createSaveFilecard(Callable<Void> callBack) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(callBack, true , true);
		dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_save_filecard));
		dialog.setNegativeButton(getString(android.R.string.no));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "createSaveFilecard");
		
	}

	/**
	 * Public, so it can also be called outside the wrong-database dialog.
	 */
	public void openMeltavexInMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=pname:"
				+ MeltaVex2.packageName));
		// startActivity throws when no app handles the market scheme; the catch logs the full
		// stack trace under the UI module at error level instead of letting it propagate.
		try {
			activity.startActivity(intent);
		} catch (Exception ex) {
			BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e,
					"Could not find meltavex in market:" + ExceptionUtils
					.getStackTrace(ex));
		}

	}

	/**
	 * Shares the "wrongDBDialog" tag with createDialogWrongDBVersion although the message is about
	 * a failed save.
	 */
	public void createErrorWhileSaving() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_save_failed));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "wrongDBDialog");
	}

	/**
	 * Plain error in the base pattern.
	 */
	public void createErrorBecauseEmptyFilecard() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_empty_filecard));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "triedSavingEmptyFilecard");
	}

	/**
	 * The license code is appended in parentheses; for license 3 the message ends in " (3)".
	 */
	public void createNoValidLicense(
			Callable<Void> closeActivityCallback, int license) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog
				.newInstance(closeActivityCallback, false, false);
		dialog.setTitle(getString(R.string.error),
				2);
		// String concatenation turns the int into its decimal text, so any value, negative
		// included, is shown as is.
		dialog.setMessage(getString(R.string.dont_allow_license_message)
				+ " (" + license + ")");
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(),
				"createNoValidLicense");
	}

	/**
	 * Same layout as createNoValidLicense with a different message; the reason code is appended in
	 * parentheses.
	 */
	public void createLicenseServerUnavailable(Callable<Void> closeActivityCallback, int reason) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog
				.newInstance(closeActivityCallback, false, false);
		dialog.setTitle(getString(R.string.error),
				2);
		dialog.setMessage(getString(R.string.license_server_unavailable)
				+ " (" + reason + ")");
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(),
				"createLicenseServerUnavailable");
	}

	/**
	 * Third license dialog with identical structure; only message resource and tag change.
	 */
	public void createErrorInLicenseCheck(Callable<Void> closeActivityCallback, int reason) {
		
		BYListenerAlertDialog dialog = BYListenerAlertDialog
				.newInstance(closeActivityCallback, false, false);
		dialog.setTitle(getString(R.string.error),
				2);
		dialog.setMessage(getString(R.string.error_license_message)
				+ " (" + reason + ")");
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(),
				"createErrorInLicenseCheck");		
	}

	/**
	 * The only method that checks for an existing dialog before showing one, so repeated calls add
	 * at most one fragment with this tag.
	 */
	public void syncBeforeShare() {
		// Looks the fragment up by the same tag used when showing it below; a null result means no
		// such dialog is attached.
		Fragment syncBeforeShareFragment = activity.getSupportFragmentManager().findFragmentByTag(TAG_SYNC_BEFORE_SHARE);
		if (syncBeforeShareFragment == null) {
			BYAlertDialog dialog = new BYAlertDialog();
			dialog.setTitle(getString(R.string.note),
					BYAlertDialog.MOOD_NEUTRAL);
			dialog.setMessage(getString(R.string.error_sync_before_share));
			dialog.setPositiveButton(getString(android.R.string.ok));
			dialog.show(activity.getSupportFragmentManager(), TAG_SYNC_BEFORE_SHARE);
		}
	}

	/**
	 * Both buttons carry identifiers ("positiveFeedbackButton" and "negativeFeedbackButton") that
	 * the receiving code must match exactly.
	 */
	public void createDoYouLikeOurAppDialog(){
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.rating_opinion_matters), BYAlertDialog.MOOD_POSITIVE);
		// The app name resource fills the format placeholder in the question text.
		dialog.setMessage(getString(R.string.rating_do_you_like, getString(R.string.app_name)));
		// R.string.yes and R.string.no are app resources here, not the android.R strings used for
		// OK elsewhere.
		dialog.setPositiveButton(getString(R.string.yes), "positiveFeedbackButton");
		dialog.setNegativeButton(getString(R.string.no), "negativeFeedbackButton");
		dialog.show(activity.getSupportFragmentManager(), "doYouLikeOurApp");
	}

	/**
	 * Follows a negative answer; shares the "doYouLikeOurApp" tag with the other two rating
	 * dialogs.
	 */
	public void createGiveAppFeedbackDialog(){
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.rating_opinion_matters), BYAlertDialog.MOOD_POSITIVE);
		dialog.setMessage(getString(R.string.rating_negative, getString(R.string.app_name)));
		dialog.setPositiveButton(getString(R.string.rating_send_feedback), "sendFeedbackButton");
		dialog.setNegativeButton(getString(R.string.rating_no_thanks), "noFeedbackButton");
		dialog.show(activity.getSupportFragmentManager(), "doYouLikeOurApp");
	}

	/**
	 * Uses a neutral button for "remind later" instead of a negative one, and both buttons carry
	 * identifiers.
	 */
	public void createRateDialog(){
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.rating_opinion_matters), BYAlertDialog.MOOD_POSITIVE);
		dialog.setMessage(getString(R.string.rating_positive));
		dialog.setPositiveButton(getString(R.string.rating_rate_now), "openFeedbackDialogButton");
		dialog.setNeutralButton(getString(R.string.rating_remind_later), "rateLaterButton");
		dialog.show(activity.getSupportFragmentManager(), "doYouLikeOurApp");
	}

	/**
	 * Confirmation with No and OK, passing the caller's Callable with both flags true.
	 */
	public void createPasswordConfirmationDialog(Callable<Void> callBack) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(callBack, true , true);
		dialog.setTitle(getString(R.string.password_reset));
		dialog.setMessage(getString(R.string.password_reset_confirmation));
		dialog.setNegativeButton(getString(android.R.string.no));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "passwordResetDialog");
	}
	/**
	 * Same shape as the password confirmation; only title, message and tag change.
	 */
	public void createFilecardDeletionConfirmationDialog(Callable<Void> callBack) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(callBack, true , true);
		dialog.setTitle(getString(R.string.delete_filecard));
		dialog.setMessage(getString(R.string.delete_filecard_confirmation));
		dialog.setNegativeButton(getString(android.R.string.no));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "fielcardDeleteDialog");
	}

	/**
	 * The welcome resource fills both title and message, and the tag is shared with
	 * createRememberToRegisterDialog.
	 */
	public void createAnonymousRegistrationSuccessfulDialog(Callable<Void> callBack) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(callBack, true , true);
		dialog.setTitle(getString(R.string.welcome_to_by));
		dialog.setMessage(getString(R.string.welcome_to_by));
		dialog.setNegativeButton(getString(android.R.string.no));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "registerReminderDialog");
	}

	/**
	 * Same structure and tag as the anonymous-registration dialog, with the register title and
	 * reminder text.
	 */
	public void createRememberToRegisterDialog(Callable<Void> callBack) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(callBack, true , true);
		dialog.setTitle(getString(R.string.register));
		dialog.setMessage(getString(R.string.please_register_message));
		dialog.setNegativeButton(getString(android.R.string.no));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "registerReminderDialog");
	}

	/**
	 * No callback and no mood, so OK only dismisses it.
	 */
	public void createPasswordSentDialog() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.password_reset));
		dialog.setMessage(getString(R.string.email_sent_password_reset));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "passwordSendDialog");

	}

	/**
	 * Single OK with the caller's Callable, both flags false.
	 */
	public void createDeviceNotSupportetDialog(Callable<Void> callBack) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(callBack, false , false);
		dialog.setTitle(getString(R.string.note));
		dialog.setMessage(getString(R.string.error_loading_lib));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "deviceNotSupportetDialog");		
	}
	
	/**
	 * The OK button carries "goToCatalog" so the receiving code can navigate after a successful
	 * share.
	 */
	public void createBundleAppLessonSuccessfullySharedDialog(){
		BYAlertDialog dialog = BYAlertDialog.newInstance(false);
		dialog.setTitle(getString(R.string.iap_success_dialog_title));
		dialog.setMessage(getString(R.string.iap_success_dialog_message));
		dialog.setPositiveButton(getString(android.R.string.ok), "goToCatalog");
		dialog.show(activity.getSupportFragmentManager(), "bundleAppLessonSuccessfullySharedDialog");		
	}
	
	/**
	 * Shows the caller's message as given, under the IAP error title.
	 */
	public void createBundleAppRegistrationErrorDialog(String message){
		BYAlertDialog dialog = BYAlertDialog.newInstance(false);
		dialog.setTitle(getString(R.string.iap_error));
		dialog.setMessage(message);
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "bundleAppRegistrationErrorDialog");		
	}

	/**
	 * Despite its name this shows a confirmation; OK and No are offered and the caller's Callable
	 * is passed with both flags false.
	 */
	public void changeCurrentLearnEngine(Callable<Void> callBack) {
		BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(callBack, false , false);
		dialog.setTitle(getString( R.string.chart_change_modus_title), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString( R.string.chart_change_modus_message));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.setNegativeButton(getString(android.R.string.no));
		dialog.show(activity.getSupportFragmentManager(), "changeCurrentLearnEngine");		
	}
	
	/**
	 * Declared as BYAlertDialog though built with BYListenerAlertDialog.newInstance, so the
	 * callback still goes with it.
	 */
	public void createFullAccountRequiredDialog(Callable<Void> callBack) {
		BYAlertDialog dialog = BYListenerAlertDialog.newInstance(callBack, false , false);
		dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
		dialog.setMessage(getString(R.string.error_full_account_required));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.setNegativeButton(getString(R.string.later));
		dialog.show(activity.getSupportFragmentManager(), "full_account_required_for_in_app_purchase");
	}

	public void createRestoreAccountDialog(String mail) {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.title_multiple_mails_found_title), BYAlertDialog.MOOD_POSITIVE);
		// The mail is appended directly after the message with no separator added; a null mail
		// appears as "null".
		dialog.setMessage(getString(R.string.dialog_multiple_mails_found) + mail);
		dialog.setPositiveButton(getString(android.R.string.ok));
		// Non-cancelable, so the user must press OK.
		dialog.setCancelable(false);
		dialog.show(activity.getSupportFragmentManager(), "multiple_mails_restored");
	}
	
	/**
	 * Success notice in positive mood with a single OK and no callback.
	 */
	public void createSuccessfulPurchaseDialog() {
		BYAlertDialog dialog = new BYAlertDialog();
		dialog.setTitle(getString(R.string.title_product_verification_success), BYAlertDialog.MOOD_POSITIVE);
		dialog.setMessage(getString(R.string.dialog_product_verification_success));
		dialog.setPositiveButton(getString(android.R.string.ok));
		dialog.show(activity.getSupportFragmentManager(), "successful_purchase");
	}
}

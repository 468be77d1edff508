/*
 * Logs the demo user out through the settings screen and follows each screen the flow starts. The
 * test builds each recorded activity by hand from its intent, because Robolectric only records
 * activity starts. It then checks that the user row and the initial-sync flag are gone and that
 * the login screen stays put.
 */
package com.meltavex.meltavex2.account;

import static com.meltavex.meltavex2.account.AccountScreens.leave;
import static com.meltavex.meltavex2.account.AccountScreens.pressAlert;
import static com.meltavex.meltavex2.account.AccountScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.logout.BYLogoutActivity;
import com.meltavex.meltavex2.ui.BYConfigActivity;
import com.meltavex.meltavex2.ui.BYLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Logout from the settings: a last sync, then the local user and data are gone. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutSyncsThenClearsTheUserAndDataAndReturnsToTheLoginScreen() throws Exception {
        // Resetting first gives this test a LocalBroadcastManager bound to its own Application,
        // not one left over from an earlier test.
        AppTestSupport.resetLocalBroadcasts();
        AppTestSupport.server();
        // A stored, synced user is needed for the settings to offer a logout.
        AppTestSupport.storeDemoUser();
        ActivityController<BYConfigActivity> settings = Robolectric.buildActivity(BYConfigActivity.class).setup();
        ListView list = settings.get().getListView();
        // The preference adapter fills after setup, so the looper is idled until it has entries.
        AppTestSupport.waitFor("the settings", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter items = list.getAdapter();
        // Finds the preference keyed logout by scanning the adapter and clicks it by position; the
        // view argument can be null because only the position and id are used.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) instanceof Preference && "logout".equals(((Preference) items.getItem(i)).getKey())) {
                list.performItemClick(null, i, items.getItemId(i));
            }
        }
        // Confirms the alert that the logout preference opens.
        pressAlert(AlertDialog.BUTTON_POSITIVE);
        // Runs the sync services that the confirmation starts, until none are left.
        AppTestSupport.runStartedServices();

        // Settings starts the logout screen only after the services have run.
        Intent logout = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(BYLogoutActivity.class.getName(), logout.getComponent().getClassName());
        leave(settings);
        ActivityController<BYLogoutActivity> logoutScreen = Robolectric.buildActivity(BYLogoutActivity.class, logout).setup();
        // By the time setup returns, the logout screen has removed the user and the initial-sync
        // flag.
        assertNull(MeltaVex2.dataManager().getUserDAO().loadUser());
        SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        assertFalse(prefs.contains("initialSyncSucceeded"));
        Intent login = shadowOf(logoutScreen.get()).getNextStartedActivity();
        assertEquals(BYLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(logoutScreen.get().isFinishing());
        // With no user stored, the login screen opened from the logout intent starts nothing
        // further.
        BYLoginActivity loginScreen = Robolectric.buildActivity(BYLoginActivity.class, login).setup().get();
        assertTrue(started(loginScreen).isEmpty());
    }
}

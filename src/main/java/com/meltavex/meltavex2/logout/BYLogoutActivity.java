package com.meltavex.meltavex2.logout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.ui.BYLoginActivity;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

/**
 * Logs the user out: deletes the local user and all local data, forgets the login state
 * (initial sync, single sign-on, session cookie, anonymous login, the registration id) and opens
 * the login screen as a new task.
 */
public class BYLogoutActivity extends AppCompatActivity {

    /**
     * Keys of the app's preferences file that belong to the logged-in user.
     */
    private static final String[] LOGIN_KEYS = {
            "initialSyncSucceeded", "is_sso_login", "anonymousLogin", "lastSynyTime",
            "AUTOSYNC_COUNTER", "productShared"
    };

    /**
     * File of the registration id stored by BYRegIdManager.
     */
    private static final String REG_ID_PREFERENCES = "test";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MeltaVex2.dataManager().deleteAllData();

        final SharedPreferences.Editor editor = getSharedPreferences(MeltaVex2.packageName,
                Context.MODE_PRIVATE).edit();
        for (String key : LOGIN_KEYS) {
            editor.remove(key);
        }
        editor.commit();
        new BYSharedPreferences(this).setCookie(null);
        getSharedPreferences(REG_ID_PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();

        final Intent intent = new Intent(this, BYLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}

package com.meltavex.meltavex2.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.BYLoginActivity;
import com.meltavex.meltavex2.ui.dialog.BYAlertDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the account tests do on the screens, as the user does it: start the app from the launcher,
 * pick a school, type, press buttons and dialog buttons.
 */
final class AccountScreens {

    private AccountScreens() {
    }

    /** Starts the app the way the launcher does, with the stub server running. */
    static ActivityController<BYLoginActivity> launch() throws Exception {
        AppTestSupport.server();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        return Robolectric.buildActivity(BYLoginActivity.class, launch).setup();
    }

    /**
     * Does what Android does to a screen another one replaced: pauses and stops it, and destroys
     * it when it had finished (Robolectric leaves that to the test).
     */
    static void leave(ActivityController<?> screen) {
        screen.pause().stop();
        if (screen.get().isFinishing()) {
            screen.destroy();
        }
    }

    /** Taps the school at this position in the picker the login screen opens with its list. */
    static void pickSchool(BYLoginActivity login, int position) {
        SearchableSpinner schools = login.findViewById(R.id.serveConfigSpinner);
        AppTestSupport.waitFor("the school list", () -> schools.getAdapter().getCount() > position);
        ListView list = AppTestSupport.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                ListView.class);
        AppTestSupport.waitFor("the school picker", () -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
        AppTestSupport.waitFor("the picked school", () -> schools.getSelectedItemPosition() == position);
    }

    /** Types the e-mail and presses the button, which looks up the e-mail's domain. */
    static void enterEmail(BYLoginActivity login, String email) {
        ((EditText) login.findViewById(R.id.login_edit_email)).setText(email);
        login.findViewById(R.id.onLoginButton).performClick();
        AppTestSupport.waitFor("the domain lookup",
                () -> login.findViewById(R.id.progressBarHolder).getVisibility() == View.GONE);
    }

    /**
     * Picks a school and logs in with the password form (the stub knows no sub-server for the
     * domain), running the sync service the login button starts.
     */
    static void logIn(BYLoginActivity login, String email, String password) throws Exception {
        pickSchool(login, 1);
        enterEmail(login, email);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_edit_password).getVisibility());
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        login.findViewById(R.id.onLoginButton).performClick();
        AppTestSupport.runStartedServices();
    }

    /** The app's dialog with this tag once it shows. */
    static BYAlertDialog dialog(FragmentActivity activity, String tag) {
        AppTestSupport.waitFor("dialog " + tag,
                () -> activity.getSupportFragmentManager().findFragmentByTag(tag) instanceof BYAlertDialog
                        && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return (BYAlertDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Presses a button of the app's dialog (e.g. R.id.dialog_fragment_footer_positive_button). */
    static void press(BYAlertDialog dialog, int button) {
        dialog.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the alert dialog shown last (e.g. AlertDialog.BUTTON_POSITIVE). */
    static void pressAlert(int button) {
        Dialog alert = ShadowDialog.getLatestDialog();
        (alert instanceof AlertDialog ? ((AlertDialog) alert).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) alert).getButton(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities the screen started since the last call, by class. */
    static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }
}

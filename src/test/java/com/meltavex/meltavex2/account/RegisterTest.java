/*
 * Walks registration end to end under Robolectric: back on the login screen leads to the chooser,
 * whose register entry opens the form. Robolectric only records the activities an activity asks to
 * start, so the test builds each next screen from the recorded intent. The form is submitted with
 * one flaw at a time until a valid submit, and the stub server's user store is checked before and
 * after. The login screen built from the form's intent then runs its started services, and the
 * test checks the stored user and that only the home screen starts.
 */
package com.meltavex.meltavex2.account;

import static com.meltavex.meltavex2.account.AccountScreens.dialog;
import static com.meltavex.meltavex2.account.AccountScreens.launch;
import static com.meltavex.meltavex2.account.AccountScreens.leave;
import static com.meltavex.meltavex2.account.AccountScreens.press;
import static com.meltavex.meltavex2.account.AccountScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.ui.BYChooseLoginActivity;
import com.meltavex.meltavex2.ui.BYHomeActivity;
import com.meltavex.meltavex2.ui.BYLoginActivity;
import com.meltavex.meltavex2.ui.BYRegisterActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Registration from the launcher: the form's checks, the stub storing the account, the login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Every dialog in this flow is closed with its positive footer button.
     */
    private static final int OK = R.id.dialog_fragment_footer_positive_button;
    /**
     * The stub must not know this address until the final submit; the duplicate check runs with a
     * different address.
     */
    private static final String EMAIL = "new.student@school.example";

    @Test
    public void registrationChecksTheFormThenTheStubStoresTheAccountAndTheAppLogsIn() throws Exception {
        ActivityController<BYLoginActivity> launcher = launch();
        BYLoginActivity login = launcher.get();
        // Back on the login screen is what starts the chooser in this flow; the intent is read
        // from the shadow after leave.
        login.onBackPressed();
        leave(launcher);
        Intent choose = shadowOf(login).getNextStartedActivity();
        assertEquals(BYChooseLoginActivity.class.getName(), choose.getComponent().getClassName());
        ActivityController<BYChooseLoginActivity> chooser = Robolectric.buildActivity(BYChooseLoginActivity.class, choose).setup();
        chooser.get().findViewById(R.id.choose_login_register).performClick();
        leave(chooser);
        Intent form = shadowOf(chooser.get()).getNextStartedActivity();
        ActivityController<BYRegisterActivity> registerScreen = Robolectric.buildActivity(BYRegisterActivity.class, form).setup();
        BYRegisterActivity register = registerScreen.get();

        type(register, R.id.emailForRegistrationEdit, EMAIL);
        type(register, R.id.passwordForRegistrationEdit, "12345");
        // The checks fire in a fixed order, so each submit fixes one flaw and expects the next
        // check's dialog: "12345" (five characters) is refused as too short, while "secret1"
        // passes on to the terms check.
        submit(register, "register_password_too_short");
        type(register, R.id.passwordForRegistrationEdit, "secret1");
        submit(register, "register_agb_not_accepted");
        ((CheckBox) register.findViewById(R.id.acceptAGBCheckBox)).setChecked(true);
        submit(register, "register_datasecurity_not_accepted");
        ((CheckBox) register.findViewById(R.id.acceptDataSecurityCheckBox)).setChecked(true);
        // The test expects the stub to hold this account already, so only the duplicate dialog can
        // stop this otherwise valid form.
        type(register, R.id.emailForRegistrationEdit, "demo@school.example");
        submit(register, "register_duplicate_account");
        // The refused duplicate must not have created the new account either.
        assertNull(AppTestSupport.server().users().find(EMAIL));

        type(register, R.id.emailForRegistrationEdit, EMAIL);
        // Clicked directly rather than through submit because the success dialog is pressed once
        // and then the form is waited on.
        register.findViewById(R.id.register_button).performClick();
        press(dialog(register, "register_success"), OK);
        // waitFor polls until the form finishes after OK; the login screen is only started then.
        AppTestSupport.waitFor("the login screen", register::isFinishing);
        leave(registerScreen);
        assertNotNull(AppTestSupport.server().users().find(EMAIL));

        Intent loginIntent = shadowOf(register).getNextStartedActivity();
        BYLoginActivity autoLogin = Robolectric.buildActivity(BYLoginActivity.class, loginIntent).setup().get();
        // The login runs in a started service; running it stores the user read back below.
        AppTestSupport.runStartedServices();
        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        assertEquals(EMAIL, user.getUsername());
        assertEquals("secret1", user.getPassword());
        // The cloud id is the one the stub assigned on registration, copied into the local user.
        assertEquals(AppTestSupport.server().users().find(EMAIL).getCloudId(), user.getCloudId());
        assertEquals(Collections.singletonList(BYHomeActivity.class.getName()), started(autoLogin));
    }

    /**
     * setText replaces the field's whole text, so retyping the email overwrites the duplicate
     * address.
     */
    private static void type(BYRegisterActivity register, int field, String text) {
        ((EditText) register.findViewById(field)).setText(text);
    }

    /** Presses Register and closes the dialog with this tag that the form's check shows. */
    private static void submit(BYRegisterActivity register, String dialogTag) {
        // Any dialog other than the one tagged makes dialog(...) fail, which is how each form
        // check is asserted.
        register.findViewById(R.id.register_button).performClick();
        press(dialog(register, dialogTag), OK);
    }
}

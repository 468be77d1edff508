/*
 * Binds the registration screen's six views (three text fields, a show-password button and two
 * consent check boxes) into fields of BYRegisterActivity, and clears them again. Each view is
 * looked up by id and type. unbind nulls the fields and can run only once.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

public class BYRegisterActivity_ViewBinding implements Unbinder {
    private BYRegisterActivity target;

    public BYRegisterActivity_ViewBinding(BYRegisterActivity target) {
        // Without an explicit root view, the views are searched in the activity window's decor
        // view, so the layout must already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public BYRegisterActivity_ViewBinding(BYRegisterActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with the quoted field description if the id is missing or
        // the view has another type, so all six ids must exist in the layout.
        target.emailField = Utils.findRequiredViewAsType(source, R.id.emailForRegistrationEdit, "field 'emailField'", EditText.class);
        target.passwordField = Utils.findRequiredViewAsType(source, R.id.passwordForRegistrationEdit, "field 'passwordField'", EditText.class);
        target.licenceField = Utils.findRequiredViewAsType(source, R.id.licencekeyRegistrationEdit, "field 'licenceField'", EditText.class);
        target.showPassword = Utils.findRequiredViewAsType(source, R.id.show_password, "field 'showPassword'", ImageButton.class);
        target.acceptAGB = Utils.findRequiredViewAsType(source, R.id.acceptAGBCheckBox, "field 'acceptAGB'", CheckBox.class);
        target.acceptDataSecurity = Utils.findRequiredViewAsType(source, R.id.acceptDataSecurityCheckBox, "field 'acceptDataSecurity'", CheckBox.class);
    }

    @Override
    public void unbind() {
        BYRegisterActivity target = this.target;
        // Clearing the target first makes a second unbind throw instead of silently nulling
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emailField = null;
        target.passwordField = null;
        target.licenceField = null;
        target.showPassword = null;
        target.acceptAGB = null;
        target.acceptDataSecurity = null;
    }
}

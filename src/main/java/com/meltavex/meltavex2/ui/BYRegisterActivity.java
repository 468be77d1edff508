/*
 * Checks the register form, then runs the registration on a worker thread and shows the outcome as
 * a dialog back on the UI thread. onCreate wires the buttons and starts loading the legal
 * documents in the background. The register button runs onRegister, and only when all its checks
 * pass does it call register. register shows a progress dialog and calls the registration service,
 * either to upgrade the anonymous account or to register a new one. onRegistrationFinished turns
 * the exception, or its absence, into a dialog, and after a plain success it hands the credentials
 * to the login screen. The progress dialog field is set by register and cleared by hideProgress,
 * both after the call and in onDestroy.
 */
package com.meltavex.meltavex2.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.meltavex.meltavex2.BYApplication;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.LegalCheck;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.BYRegistrationService;
import com.meltavex.meltavex2.exceptions.BYAccountExistsException;
import com.meltavex.meltavex2.exceptions.BYServerUserMessageException;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.ui.dialog.BYAcceptLegalsDialog;
import com.meltavex.meltavex2.ui.dialog.BYAlertDialog;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYProgressDialog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Registers an account with e-mail and password after the terms and the privacy policy were
 * accepted. A new account then logs in at once (the server activates it on registration). With
 * the extra anonymous_to_regular_registration the stored anonymous account is turned into this
 * regular one and keeps its data.
 */
public class BYRegisterActivity extends BYAbstractActivity {

    /**
     * Read once in onCreate; it defaults to false when the extra is missing, which means a plain
     * registration.
     */
    private static final String EXTRA_ANONYMOUS_TO_REGULAR = "anonymous_to_regular_registration";

    /**
     * Shortest password the registration accepts.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    EditText emailField;
    EditText passwordField;
    EditText licenceField;
    ImageButton showPassword;
    CheckBox acceptAGB;
    CheckBox acceptDataSecurity;

    private boolean anonymousToRegular;
    /**
     * Starts hidden; each tap on showPassword flips it, and the field's transformation follows.
     */
    private boolean passwordShown = false;
    /**
     * Non-null only from the start of a registration until hideProgress resets it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getLayout() {
        return R.layout.contentview_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setTitle(R.string.register);

        anonymousToRegular = getIntent().getBooleanExtra(EXTRA_ANONYMOUS_TO_REGULAR, false);

        // The licence key is offered only for plain registrations in builds with the flag on; a
        // hidden field stays empty, so onRegister passes null.
        if (!BuildConfig.ENABLE_LICENCE_KEY || anonymousToRegular) {
            licenceField.setVisibility(View.GONE);
        }

        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordShown = !passwordShown;
                passwordField.setTransformationMethod(passwordShown
                        ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Moves the cursor back to the end of the text after the transformation is
                // swapped.
                passwordField.setSelection(passwordField.getText().length());
            }
        });
        findViewById(R.id.register_show_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLegalDocument(BYAcceptLegalsDialog.PREFIX_TERMS, R.string.register_show_terms);
            }
        });
        findViewById(R.id.register_show_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLegalDocument(BYAcceptLegalsDialog.PREFIX_PRIVACY, R.string.register_show_privacy);
            }
        });
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegister();
            }
        });

        // The documents the boxes refer to; loading blocks, so it runs beside the screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If a legal link is tapped before a document has been saved, showLegalDocument
                // may find none and shows the unavailable text.
                LegalCheck.getInstance().loadLatestLegals();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that is still showing, so it does not outlive the activity's
        // window.
        hideProgress();
        super.onDestroy();
    }

    private void onRegister() {
        // Email and licence are trimmed, but the password is used exactly as typed, so spaces
        // count toward its length.
        final String email = emailField.getText().toString().trim();
        final String password = passwordField.getText().toString();
        final String licence = licenceField.getText().toString().trim();
        final BYDialogCreator dialogCreator = BYDialogCreator.getInstance(this);

        // The checks run in order and only the first failure shows a dialog; e.g. a valid email
        // with the five-character password "abc12" stops at the length check, since 5 < 6, even if
        // a box is also unchecked.
        if (email.isEmpty()) {
            dialogCreator.createEmptyEmail();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            dialogCreator.createInvalidEmail();
        } else if (password.length() < MIN_PASSWORD_LENGTH) {
            dialogCreator.createPasswordTooShort();
        } else if (!acceptAGB.isChecked()) {
            dialogCreator.createAGBNotAccepted();
        } else if (!acceptDataSecurity.isChecked()) {
            dialogCreator.createDataSecurityNotAccepted();
        } else if (!BYApplication.isOnline(this)) {
            dialogCreator.createNoInternetConnectionAvailable();
        } else {
            // An empty licence becomes null, so the service receives no key instead of an empty
            // one.
            register(email, password, licence.isEmpty() ? null : licence);
        }
    }

    /**
     * Sends the registration off the UI thread and shows the outcome on it.
     */
    private void register(final String email, final String password, final String licence) {
        // Kept in the field so that both the UI callback and onDestroy can dismiss it.
        progressDialog = new BYProgressDialog(this, getString(R.string.register), false,
                ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on success; the UI callback reads null as success.
                Exception error = null;
                try {
                    final BYRegistrationService service = new BYRegistrationService(
                            BYRESTConnector.getInstance(getApplicationContext()), getApplicationContext());
                    // The anonymous upgrade sends no licence, which matches the hidden licence
                    // field.
                    if (anonymousToRegular) {
                        service.registerAnonymousUser(email, password);
                    } else {
                        service.register(email, password, licence);
                    }
                } catch (Exception e) {
                    BYLogger.log(getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.e,
                            "registration failed: " + ExceptionUtils.getStackTrace(e));
                    error = e;
                }
                // Copied to a final local because the inner Runnable can only capture effectively
                // final values, and error is reassigned in the catch.
                final Exception result = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs before the finishing check, so the spinner goes away even when no
                        // result dialog follows.
                        hideProgress();
                        // An activity that is already finishing gets no result dialog.
                        if (!isFinishing()) {
                            onRegistrationFinished(email, password, result);
                        }
                    }
                });
            }
        }).start();
    }

    private void onRegistrationFinished(final String email, final String password, final Exception error) {
        final BYDialogCreator dialogCreator = BYDialogCreator.getInstance(this);

        // The specific server errors are tested before the generic error branch, which would
        // otherwise catch them too.
        if (error instanceof BYAccountExistsException) {
            dialogCreator.createUsernameAlreadyExists();
        } else if (error instanceof BYServerUserMessageException) {
            dialogCreator.createServerUserMessageError(error.getMessage());
        } else if (error != null) {
            // For an upgrade, a failure while the stored user is missing or already regular is
            // reported as already registered; any other failure is reported as the server being
            // unreachable.
            final BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
            if (anonymousToRegular && (user == null || !user.isAnonymous())) {
                dialogCreator.createAlreadyRegistered();
            } else {
                dialogCreator.createServerUnreachable();
            }
        } else if (anonymousToRegular) {
            // The stored account is now regular; back to the screen that asked for it.
            dialogCreator.createAnonymousRegistrationSuccessfulDialog(new Callable<Void>() {
                @Override
                public Void call() {
                    finish();
                    return null;
                }
            });
        } else {
            // The new account logs in with the credentials just chosen.
            dialogCreator.createRegistrationSuccess(new Callable<Void>() {
                @Override
                public Void call() {
                    final Intent intent = new Intent(BYRegisterActivity.this, BYLoginActivity.class);
                    intent.putExtra("CMD_LOGIN_USERNAME_KEY", email);
                    intent.putExtra("CMD_LOGIN_PASSWORD_KEY", password);
                    // If a login screen is already in the back stack, the activities above it are
                    // cleared.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Needed when no login screen was in the back stack, because CLEAR_TOP then
                    // removes nothing and this screen would stay below the new login screen.
                    finish();
                    return null;
                }
            }, false);
        }
    }

    private void showLegalDocument(final String prefix, final int titleRes) {
        // Null when no file was saved for this prefix; html then stays null.
        final File document = BYAcceptLegalsDialog.findLegalDocument(prefix);
        String html = null;
        if (document != null) {
            try {
                html = FileUtils.readFileToString(document, StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A read failure is only logged; html stays null and the dialog falls back to the
                // unavailable text.
                BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e,
                        "could not read " + document.getName() + ": " + e.getMessage());
            }
        }
        // A new dialog is built for each tap, and its setters run before show because the dialog
        // builds its view from them.
        final BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(titleRes));
        if (html == null) {
            dialog.setMessage(getString(R.string.register_document_unavailable));
        } else {
            // A final copy for the handler, which runs later, when the dialog inflates its custom
            // view.
            final String content = html;
            dialog.setCustomView(R.layout.dialog_legal_document, new BYAlertDialog.BYViewStubHandler() {
                @Override
                public void onPostInflation(View dialogView) {
                    ((WebView) dialogView.findViewById(R.id.legal_document_webview))
                            .loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                }
            });
        }
        dialog.setPositiveButton(getString(android.R.string.ok));
        // If the base dialog's show throws an IllegalStateException, the exception is ignored and
        // nothing appears.
        dialog.show(getSupportFragmentManager(), "legalDocument");
    }

    private void hideProgress() {
        // Once the field is null, further calls do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}

/*
 * Runs the login screen. onCreate chooses one of six start states from the stored user, the intent
 * extras, the shared preferences and the build flags. Depending on that state it opens home at
 * once, logs in automatically with handed-over credentials, or waits for input. In sub-server
 * mode, startLogin first asks the server whether the e-mail's domain has a sub-server. A match
 * opens a dialog, and its button actions come back through onButtonClick; otherwise the
 * credentials go to BYSynchronizerService. When server config is on, a searchable spinner is
 * filled from a downloaded school list, and the chosen school or the found sub-server is saved to
 * shared preferences. The flags isSubserver, afterDomainSearch and automaticLogin are shared by
 * all these paths and change as the user moves between the e-mail-only view and the password view.
 */
package com.meltavex.meltavex2.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.meltavex.meltavex2.BYApplication;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYLoginService;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.dialog.BYAlertDialog;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYDialogEventReceiver;
import com.meltavex.meltavex2.ui.util.BYBugReportUtil;
import com.meltavex.meltavex2.ui.util.ServerConfigData;
import com.meltavex.meltavex2.ui.util.SubServer;
import com.google.android.material.snackbar.Snackbar;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BYLoginActivity extends BYAbstractLoginActivity implements BYDialogEventReceiver {

    private static final String TAG = BYLoginActivity.class.getSimpleName();
    /**
     * Action strings handed to the alert dialog buttons and matched again in onButtonClick to
     * decide what the pressed button does.
     */
    private static final String ACTION_ISERV_LOGIN = "iserv_login";
    private static final String ACTION_MELTAVEX_LOGIN = "meltavex_login";
    private static final String ACTION_TRY_AGAIN = "iserv_login_fail";
    private static final String meltavexString = "meltavex";

    /**
     * Keys in the package-named shared preferences that createPreferences overwrites with the
     * chosen server's name and REST URL.
     */
    private static final String SERVER_NAME = "SERVER_NAME";
    private static final String SERVER_URL = "SERVER_URL";

    /**
     * Public keys written only in the sub-server branch of createPreferences, next to the server
     * name and URL.
     */
    public static final String SSO_EMAIL_DOMAIN = "SSO_EMAIL_DOMAIN";
    public static final String SSO_URL_KEY = "ssoUrl";
    /**
     * Becomes true only when the user picks a list entry after the spinner's initial selection;
     * while it is false, onLogin sends the user to the school picker instead of logging in.
     */
    private boolean isSchoolChoosen = false;
    /**
     * Starts true, so onLogin refuses to log in until the school list request answers; only
     * onResponse sets it to false, and onFailure leaves it true.
     */
    private boolean isResponseFailure = true;
    private static final String MELTAVEX_REST_PATH = "/Brainyoo2/REST";
    /**
     * Taken from the intent; it stops typing from switching back to the e-mail-only view, and it
     * makes Back terminate the process.
     */
    private boolean previousLoginFailed = false;

    /**
     * True when credentials come from registration extras; startLogin then keeps
     * _username/_password instead of reading the fields.
     */
    private boolean automaticLogin = false;

    /**
     * True while the screen is in e-mail-only mode; startLogin then looks up the domain instead of
     * sending a password login.
     */
    private boolean isSubserver = true;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private TextView passwordForgotTextView;
    private BYUser user;
    private LinearLayout rootLayout;
    private String restoreMail;
    private boolean inAppPurchaseRestore = false;
    /**
     * Set by the dialog's normal-login choice; it makes startLogin skip the domain lookup, and it
     * lets one text change pass without switching back to the e-mail-only view.
     */
    private boolean afterDomainSearch = false;
    private SharedPreferencesUtil sharedPreferencesUtil;

    private Button loginButton;

    /**
     * Credentials sent by startLogin; they are filled from intent extras for automatic login and
     * otherwise re-read from the fields on each attempt.
     */
    private String _username = "";
    private String _password = "";

    @BindView(R.id.serverConfigEditText)
    EditText mServerConfigEditText;

    @BindView(R.id.serveConfigSpinner)
    SearchableSpinner mServerConfigSpinner;

    @BindView(R.id.serverConfig)
    View mServerConfig;

    @BindView(R.id.textView2)
    TextView passwordLabel;

    /**
     * Index into serverlist of the last picked school; createPreferences reads it.
     */
    private int pos;

    /**
     * Replaced by the response body once the school list arrives, and may then be null.
     */
    private List<ServerConfigData> serverlist = new ArrayList<>();
    /**
     * Lets onItemSelected ignore its first call, which the spinner makes for its initial selection
     * and not the user.
     */
    private boolean isSpinnerInitialised = false;

    private FrameLayout progressBarHolder;
    /**
     * Holds the domain lookup result; it is null after a lookup whose response had no body.
     */
    private SubServer subServer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        ButterKnife.bind(this);
        sharedPreferencesUtil = new SharedPreferencesUtil(this);
        // May be null when no account is stored; the branch chain below tests it first.
        this.user = MeltaVex2.dataManager().getUserDAO().loadUser();
        subServer = new SubServer();
        editTextEmail = findViewById(R.id.login_edit_email);
        editTextPassword = findViewById(R.id.login_edit_password);
        rootLayout = findViewById(R.id.loginLayout);
        progressBarHolder = findViewById(R.id.progressBarHolder);
        loginButton = findViewById(R.id.onLoginButton);
        passwordForgotTextView = findViewById(R.id.passwordForgot);
        // Adds the underline flag to the existing paint flags instead of replacing them, so the
        // forgot-password text looks like a link.
        passwordForgotTextView.setPaintFlags(passwordForgotTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        final Bundle extras = this.getIntent().getExtras();

        // extras is known to be non-null here because hasExtra returned true.
        if (this.getIntent().hasExtra("CMD_PREVIOUS_LOGIN_FAILED"))
            previousLoginFailed = extras.getBoolean("CMD_PREVIOUS_LOGIN_FAILED");

        editTextEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editTextEmail.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Any edit of the e-mail switches the screen back to e-mail-only mode in
                        // sub-server builds. The afterDomainSearch exemption lasts for one change
                        // only, because the flag is cleared right after.
                        if (BuildConfig.ENABLE_SUBSERVER_SSO_LOGIN &&
                                !afterDomainSearch &&
                                !previousLoginFailed) {
                            isSubserver = true;
                            setSsoView();
                        }
                        afterDomainSearch = false;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

        // The branches are tried in order and the first match wins. For a restored in-app
        // purchase, the e-mail is filled and locked while the password stays as the layout leaves
        // it.
        if (this.getIntent().hasExtra("INTENT_IN_APP_RESTORE_MAIL")) {

            Snackbar.make(rootLayout, R.string.snackbar_account_recovered, Snackbar.LENGTH_LONG).show();
            inAppPurchaseRestore = true;
            restoreMail = getIntent().getStringExtra("INTENT_IN_APP_RESTORE_MAIL");
            changeTextView(this.editTextEmail, restoreMail, false);

            // Case: stored account with password -> go straight to home
        } else if (this.user != null &&
                !this.user.getPassword().isEmpty() &&
                !this.user.getUsername().isEmpty() &&
                this.user.getAcceptedLegalVersion() > 0) {
            // Needs both credentials and an accepted legal version above 0. The fields are filled
            // but locked, and home starts straight away.
            Log.d(TAG, "Login Condition #1 - login with preexistent account");
            changeTextView(this.editTextEmail, this.user.getUsername(), false);
            changeTextView(this.editTextPassword, this.user.getPassword(), false);
            this._username = "";
            this._password = "";
            changeTextView(this.loginButton, null, true);
            this.startHomeActivity();
            isSubserver = false;
            // This early return skips the forgot-password listener, keyboard tracking and the
            // school list load, because the screen is left at once.
            return;

            // Case: password removed from the stored account
            // SSO users are sent to the SSO login instead
        } else if (this.user != null &&
                !this.user.getUsername().isEmpty() &&
                this.user.getPassword().isEmpty()) {
            Log.d(TAG, "Login Condition #2 - login attempt after pw changed");
            // The stored e-mail with an empty password is offered only when the build is not
            // SSO-only and the last login was not SSO; otherwise the SSO screen opens instead.
            if (!BuildConfig.ENABLE_EXCLUSIVE_SSO && !sharedPreferencesUtil.isSsoLogin()) {
                changeTextView(this.editTextEmail, this.user.getUsername(), false);
                changeTextView(this.editTextPassword, "", true);
                isSubserver = false;
                setNormalLogin();
            } else {
                startActivity(new Intent(this, BYSSOLoginActivity.class));
            }
            automaticLogin = false;

            // Case: anonymous login - show text of anonymous user
        } else if (this.user == null &&
                extras != null &&
                extras.containsKey("CMD_LOGIN_USERNAME_KEY") &&
                extras.containsKey("CMD_LOGIN_PASSWORD_KEY") &&
                sharedPreferencesUtil.isAnonymousLogin()) {
            Log.d(TAG, "Login Condition #3 - login after anonymous registration");
            // The fields only show a label and masked dots; the real anonymous credentials are
            // kept in _username/_password, and startLogin uses them because automaticLogin is
            // true.
            changeTextView(this.editTextEmail, getString(R.string.anonymous_user), false);
            changeTextView(this.editTextPassword, "******", false);

            this._username = extras.getString("CMD_LOGIN_USERNAME_KEY", "");
            this._password = extras.getString("CMD_LOGIN_PASSWORD_KEY", "");
            automaticLogin = true;
            isSubserver = false;

            // Case: login after registration expected to automatically login
        } else if (this.user == null &&
                extras != null &&
                extras.containsKey("CMD_LOGIN_USERNAME_KEY") &&
                extras.containsKey("CMD_LOGIN_PASSWORD_KEY") &&
                !sharedPreferencesUtil.isAnonymousLogin()) {
            Log.d(TAG, "Login Condition #4 - login after regular registration");
            // The fields stay editable only if the server does not auto-activate new accounts; in
            // that case automaticLogin is false and the user must press login.
            changeTextView(this.editTextEmail, extras.getString("CMD_LOGIN_USERNAME_KEY", ""), !MeltaVex2.SERVER_AUTO_ACTIVATES_ON_REGISTRATION);
            changeTextView(this.editTextPassword, extras.getString("CMD_LOGIN_PASSWORD_KEY", ""), !MeltaVex2.SERVER_AUTO_ACTIVATES_ON_REGISTRATION);
            this._username = extras.getString("CMD_LOGIN_USERNAME_KEY", "");
            this._password = extras.getString("CMD_LOGIN_PASSWORD_KEY", "");
            automaticLogin = MeltaVex2.SERVER_AUTO_ACTIVATES_ON_REGISTRATION;
            isSubserver = false;

            // Case: subserver (iServ) login
        } else if (BuildConfig.ENABLE_SUBSERVER_SSO_LOGIN && isSubserver) {
            Log.d(TAG, "Login Condition #5 - login with iServ");
            // Reached only when no credential case matched; isSubserver still has its initial true
            // here.
            setSsoView();
            if (MeltaVex2.RELEASE_MODE) {
                changeTextView(this.editTextEmail, "", true);
            } else {
                changeTextView(this.editTextEmail, "", /* debug */ true);
            }

            // Case: standard login
        } else {
            Log.d(TAG, "Login Condition #6 - standard login page");
            loginButton.setText(R.string.login);
            if (MeltaVex2.RELEASE_MODE) {
                changeTextView(this.editTextPassword, "", true);
                changeTextView(this.editTextEmail, "", true);
            } else {
                // Outside release mode, the fields start filled with fixed test input to speed up
                // manual runs.
                changeTextView(this.editTextPassword, "PLACEHOLDER_PASSWORD", /* debug */ true);
                changeTextView(this.editTextEmail, "test@mail.example", /* debug */ true);
            }
            _username = "";
            _password = "";
            automaticLogin = false;
            isSubserver = false;
        }

        // Runs only after the user confirms the dialog, and reads the e-mail at that moment. Any
        // exception from the recovery call shows the server-unreachable dialog instead of the
        // password-sent dialog.
        final Callable passwordRecoveryConfirmed = new Callable<Void>() {
            public Void call() throws Exception {
                BYRESTConnector restConnector = BYRESTConnector.getInstance(getApplicationContext());
                BYLoginService loginService = new BYLoginService(restConnector, BYLoginActivity.this);
                String email = editTextEmail.getText().toString();
                try {
                    loginService.passwordRecovery(email);
                    BYDialogCreator.getInstance(BYLoginActivity.this).createPasswordSentDialog();
                } catch (final Exception e) {
                    BYDialogCreator.getInstance(BYLoginActivity.this).createServerUnreachable();
                }
                return null;
            }
        };

        this.passwordForgotTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = editTextEmail.getText().toString();
                // isInputDataValid has already shown the matching error dialog, so the click just
                // stops here.
                if (!isInputDataValid(email)) {
                    return;
                }
                BYDialogCreator.getInstance(BYLoginActivity.this)
                        .createPasswordConfirmationDialog(passwordRecoveryConfirmed);
            }

        });

        /* Credentials handed over from registration -> login automatically */
        if (this.automaticLogin) {
            // Automatic login returns before keyboard tracking and the school list load are set
            // up.
            startLogin();
            return;

            /* otherwise keep track of the keyboard height */
        } else {

            // Fires on every layout pass, so the stored keyboard height follows the keyboard
            // opening and closing.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            BYApplication.setKeyboardHeight(rootLayout, BYLoginActivity.this);
                        }
                    });
        }

        if (BuildConfig.ENABLE_SERVER_CONFIG) {
            createSpinnerAndCallData();
        }

    }

    /**
     * Switches to e-mail-only mode. The Done key presses the login button only while isSubserver
     * holds, and clearing the stored credentials and automaticLogin makes startLogin read the
     * fields again.
     */
    private void setSsoView() {
        editTextEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && isSubserver) {
                    loginButton.performClick();
                    return true;
                }
                return false;
            }
        });
        // INVISIBLE rather than GONE keeps the layout space, so the other views do not jump when
        // the password field returns.
        editTextPassword.setVisibility(View.INVISIBLE);
        editTextPassword.setHintTextColor(getResources().getColor(R.color.Divider));
        passwordForgotTextView.setVisibility(View.INVISIBLE);
        passwordLabel.setVisibility(View.INVISIBLE);
        loginButton.setText(R.string.continue_registration);
        _username = "";
        _password = "";
        automaticLogin = false;
    }

    /**
     * Reverses setSsoView and also clears the anonymous-login flag. The Done-key listener stays
     * attached but does nothing once isSubserver is false.
     */
    private void setNormalLogin() {
        sharedPreferencesUtil.setAnonymousLogin(false);
        editTextPassword.setVisibility(View.VISIBLE);
        editTextPassword.setHintTextColor(getResources().getColor(R.color.primary_text));
        passwordForgotTextView.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.login);
        editTextPassword.requestFocus();
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_login;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_bug_report:

                /* Start email client of user */
                Intent intentEmail = BYBugReportUtil.createEmailIntent(this, editTextEmail.getText().toString(),
                        getString(R.string.subject_login_bug));
                try {
                    startActivity(Intent.createChooser(intentEmail,
                            getResources().getString(R.string.sendEmail)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.toast_no_email_clients_installed), Toast.LENGTH_SHORT).show();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean isInputDataValid(final String email) {
        if (email.isEmpty()) {
            BYDialogCreator.getInstance(this).createEmptyEmail();
            return false;
        }
        // The empty check comes first so that an empty field gets its own dialog rather than the
        // invalid-format dialog.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            BYDialogCreator.getInstance(this).createInvalidEmail();
            return false;
        }
        return true;
    }

    /**
     * This method prevents the editText element to be clickable or focused.
     * An editText is normally clickable and focusable. With triggers like
     * <code>editText.setClickable</code> or <code>.setEnbaled(false)
     * </code> there is still the cursor in the editText which will not disappear.
     *
     * @param textView    a textView element
     * @param text        the text which will insert into the textView
     * @param isClickable to prevent clicking or not
     */
    private void changeTextView(final TextView textView,
                                final String text,
                                final boolean isClickable) {

        // A null text leaves the current text alone, which is how the login button is locked
        // without being relabelled.
        if (text != null) textView.setText(text);
        // Clickable and focusable are always set together, so a locked field gets neither touches
        // nor a cursor.
        textView.setClickable(isClickable);
        textView.setFocusable(isClickable);

    }

    /**
     * Calls start login method manually if user wants to begin login procedure.
     *
     * @param view the clicked login button
     */
    public void onLogin(View view) {
        // Once the school list has loaded but no school is picked, the picker opens. While the
        // list is still pending or has failed, only an error toast appears. Login starts only when
        // server config is off or a school is chosen.
        if (BuildConfig.ENABLE_SERVER_CONFIG && !isSchoolChoosen && !isResponseFailure) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.chooseSchool), Toast.LENGTH_LONG).show();
            openSchoolSelection();
        } else if (BuildConfig.ENABLE_SERVER_CONFIG && isResponseFailure) {
            Toast.makeText(getApplicationContext(), R.string.error_communication_failed, Toast.LENGTH_LONG).show();
        } else {
            startLogin();
        }
    }

    /**
     * Login method.
     */
    @Override
    public void startLogin() {

        // With automatic login the extras credentials are kept; otherwise both values are
        // refreshed from the fields on each attempt.
        if (!automaticLogin) {
            this._username = this.editTextEmail.getText().toString();
            this._password = this.editTextPassword.getText().toString();
        }

        // Empty values fall back to the field contents, which covers automatic login with an empty
        // extra.
        if (_username.isEmpty() || _username.equals(""))
            _username = editTextEmail.getText().toString();

        if (_password.isEmpty() || _password.equals(""))
            _password = editTextPassword.getText().toString();

        // In e-mail-only mode the first press only starts the domain lookup behind the progress
        // overlay. After the dialog's normal-login choice, afterDomainSearch sends the password
        // login directly.
        if (isSubserver && !afterDomainSearch) {
            showSpinner();
            sendDomainToServer();
        } else {

            BYSynchronizerService.sendLoginCommand(this, this._username, this._password);
        }
    }

    @Override
    public void onBackPressed() {

        // For a restored purchase Back only repeats the snackbar, so the screen stays open.
        if (inAppPurchaseRestore) {
            Snackbar.make(rootLayout, R.string.snackbar_account_recovered, Snackbar.LENGTH_LONG).show();
        } else if (previousLoginFailed) {
            // After a failed earlier login, Back signals exit, finishes this task and its affinity
            // tasks, and then ends the process.
            BYExitNotifier.getInstance().doExit(true);
            this.finish();
            // finishAffinity exists only from API 16 (Jelly Bean) on, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                this.finishAffinity();
            System.exit(0);
        } else if (BuildConfig.ENABLE_SUBSERVER_SSO_LOGIN) {
            startActivity(new Intent(this, BYChooseLoginActivity.class));
        } else
            super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void sendDomainToServer() {

        String domainName = _username.substring(_username.indexOf('@') + 1);
        Log.d(TAG, String.format("Send emaildomain %s to server to see if subserver exists", domainName));

        // A new Retrofit client is built for each lookup. The base URL ends in "/", which Retrofit
        // needs in order to resolve relative endpoint paths.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_HOST + "/Meltavex2/REST/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        SubServer.Api api = retrofit.create(SubServer.Api.class);

        api.getSubServerApi(domainName).enqueue(new Callback<SubServer>() {
            @Override
            public void onResponse(Call<SubServer> call, Response<SubServer> response) {
                // Retrofit gives a null body for unsuccessful responses. That case, like an empty
                // answer, drops back to the password login with the e-mail editable.
                subServer = response.body();

                if (subServer != null) {
                    createIServLoginPossible();
                } else {
                    changeTextView(editTextEmail, _username, true);
                    isSubserver = false;
                    hideSpinner();
                    setNormalLogin();
                }
            }

            @Override
            public void onFailure(Call<SubServer> call, Throwable t) {
                // Only transport failures get here, and they offer a retry or the normal login.
                createiServLoginFailure();
            }
        });

    }

    /**
     * The dialog buttons carry action strings that onButtonClick receives. The sub-server label is
     * put into the message, so subServer must be non-null here.
     */
    private void createIServLoginPossible() {
        hideSpinner();
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.school_found), BYAlertDialog.MOOD_POSITIVE);
        dialog.setMessage(getString(R.string.login_school_request, subServer.getLabel()));
        dialog.setPositiveButton(getString(R.string.login), ACTION_ISERV_LOGIN);
        dialog.setNegativeButton(getString(R.string.cancel), ACTION_MELTAVEX_LOGIN);
        FragmentManager fm = getSupportFragmentManager();
        dialog.show(fm, "login_iserv_possible");
    }

    private void createiServLoginFailure() {
        hideSpinner();
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.no_school_found), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.iserv_login_try_again));
        dialog.setPositiveButton(getString(R.string.try_again), ACTION_TRY_AGAIN);
        dialog.setNegativeButton(getString(R.string.cancel), ACTION_MELTAVEX_LOGIN);
        FragmentManager fm = getSupportFragmentManager();
        dialog.show(fm, "login_iserv_failure");
    }

    public void createPreferences() {
        // Uses the preferences file named after the package, not the SharedPreferencesUtil store.
        final SharedPreferences settings = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        String storedName = settings.getString(SERVER_NAME, null);
        String storedUrl = settings.getString(SERVER_URL, null);

        if (storedName != null || storedUrl != null) {
            settings.edit().remove(SERVER_NAME);
            settings.edit().remove(SERVER_URL);
        }

        // A picked school is stored unless a sub-server was found for the e-mail: with both the
        // school list and the sub-server lookup on, isSubserver is still true while picking.
        if (!isSubserver || subServer == null || subServer.getServerBaseUrl() == null) {
            // A picked school's URL gets MELTAVEX_REST_PATH appended, so "base" becomes
            // "base/Brainyoo2/REST"; pos must point into serverlist.
            editor.putString(SERVER_NAME, serverlist.get(pos).getSchoolName());
            editor.putString(SERVER_URL, serverlist.get(pos).getUrl() + MELTAVEX_REST_PATH);
        } else {
            editor.putString(SERVER_NAME, subServer.getLabel());
            // "REST" is joined without a separator, so a base URL "X/" becomes "X/REST". The SSO
            // web URL and e-mail domain are saved alongside.
            editor.putString(SERVER_URL, subServer.getServerBaseUrl() + "REST");
            editor.putString(SSO_URL_KEY, subServer.getWebBaseUrl());
            editor.putString(SSO_EMAIL_DOMAIN, subServer.getEmailDomain());
        }
        // apply writes the editor's changes in the background without blocking the UI thread.
        editor.apply();
    }

    public void createSpinnerAndCallData() {
        // Always VISIBLE in practice, because onCreate calls this only when ENABLE_SERVER_CONFIG
        // is set.
        mServerConfig.setVisibility((BuildConfig.ENABLE_SERVER_CONFIG) ? View.VISIBLE : View.GONE);

        showSpinner();

        // The adapter is built over the current serverlist object, before the download replaces
        // the field.
        final ArrayAdapter<ServerConfigData> adapter = new ArrayAdapter<ServerConfigData>(this, R.layout.server_config_spinner_item, serverlist) {
            @Override
            public boolean isEnabled(int position) {
                // Every school can be picked; only the error entry a failed load adds cannot.
                return !isResponseFailure;
            }
        };

        adapter.setDropDownViewResource(R.layout.server_config_spinner_item);

        mServerConfigSpinner.setAdapter(adapter);
        mServerConfigSpinner.setTitle(getResources().getString(R.string.chooseSchool));

        mServerConfigSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // the first call comes from the spinner's initial selection
                if (!isSpinnerInitialised) {
                    isSpinnerInitialised = true;
                    return;
                }
                pos = position;
                // Preferences are written on every pick, before isSchoolChoosen is set, so onLogin
                // sees a saved server once it lets login through.
                createPreferences();
                isSchoolChoosen = true;
                String schoolname = serverlist.get(pos).getSchoolName();
                mServerConfigEditText.setText(schoolname);
                editTextEmail.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                isSchoolChoosen = false;
                mServerConfigEditText.setText(null);
            }
        });

        /* get the data from server */
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServerConfigData.Api api = retrofit.create(ServerConfigData.Api.class);

        api.getServerConfig().enqueue(new Callback<List<ServerConfigData>>() {
            @Override
            public void onResponse(Call<List<ServerConfigData>> call, Response<List<ServerConfigData>> response) {
                serverlist = response.body();
                if (serverlist != null) {

                    // Sorts the schools by name ignoring case, so "berlin" and "Berlin" land next
                    // to each other.
                    Collections.sort(serverlist, new Comparator<ServerConfigData>() {
                        @Override
                        public int compare(ServerConfigData s1, ServerConfigData s2) {
                            return s1.getSchoolName().compareToIgnoreCase(s2.getSchoolName());
                        }
                    });
                    adapter.addAll(serverlist);
                }

                // The flag is cleared even when the body is null. The picker then opens by itself
                // so the user can choose at once.
                isResponseFailure = false;
                hideSpinner();
                openSchoolSelection();
            }

            @Override
            public void onFailure(Call<List<ServerConfigData>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), R.string.error_communication_failed, Toast.LENGTH_LONG).show();
                // The error text is added as a list entry, and isEnabled keeps it unpickable
                // because isResponseFailure stays true.
                adapter.add(new ServerConfigData(getResources().getString(R.string.error_communication_failed), ""));
                hideSpinner();
            }

        });

    }

    @OnFocusChange({R.id.serverConfigEditText})
    void onFocusChanged(boolean hasFocus) {
        // Focus opens the picker only after the list has loaded, so an empty or error list is not
        // shown.
        if (hasFocus && !isResponseFailure) {
            openSchoolSelection();
        }
    }

    /**
     * Also called directly from onLogin and after the list loads, not only by ButterKnife click
     * binding.
     */
    @OnClick({R.id.serverConfigEditText})
    void openSchoolSelection() {
        // a synthetic touch opens the searchable spinner's dialog
        mServerConfigSpinner.onTouch(null, MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void showSpinner() {
        progressBarHolder.setVisibility(View.VISIBLE);
    }

    private void hideSpinner() {
        progressBarHolder.setVisibility(View.GONE);
    }

    @Override
    public void onButtonClick(String action) {

        if (action.equals(ACTION_ISERV_LOGIN)) {
            Log.d(TAG, "Start iServ Login");
            createPreferences();
            Intent intent = new Intent(BYLoginActivity.this, BYSSOLoginActivity.class);
            intent.putExtra("username", _username.substring(0, _username.indexOf('@')));
            startActivity(intent);
        }

        if (action.equals(ACTION_MELTAVEX_LOGIN)) {
            Log.d(TAG, "Start normal login page");
            isSubserver = false;
            // Sets afterDomainSearch after refilling the e-mail, so the next login press sends a
            // password login instead of another lookup.
            changeTextView(editTextEmail, _username, true);
            afterDomainSearch = true;
            setNormalLogin();
        }

        if (action.equals(ACTION_TRY_AGAIN)) {
            Log.d(TAG, "Try iServ Login again");
            changeTextView(editTextEmail, _username, true);
            // Presses the login button again; afterDomainSearch is still false here, so the domain
            // lookup repeats.
            loginButton.performClick();
        }

    }

    /**
     * Reacts to broadcasts from the synchronizer service and moves to home after a successful
     * login.
     */
    private final class BYLoginActivityBroadcastReceiver extends BroadcastReceiver {

        /**
         * loginResult.
         * If the authentication check succeeded, we proceed to the home view.
         *
         * @param context the receiving context
         * @param intent  the broadcast intent
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d(TAG, "onReceive...");

            // -1 stands for a missing extra; only MSG_LOGIN_SUCCEEDED is handled and every other
            // message is ignored.
            final int msg = intent.getIntExtra(BYSynchronizerService.INTENT_MSG_KEY, -1);
            switch (msg) {

                case BYSynchronizerService.MSG_LOGIN_SUCCEEDED:
                    startHomeActivity();
                    break;
            }

        }
    }

}

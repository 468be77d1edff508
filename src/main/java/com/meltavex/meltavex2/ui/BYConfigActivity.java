/*
 * Runs the app's settings screen. It inflates the preference hierarchy from an XML resource, keeps
 * the preferences it edits in fields, and removes categories or entries that build flags or an
 * anonymous user switch off. Preference storage is routed to one BYSharedPreferences object, and
 * this activity listens on it. Each reported change runs updateSummary for the changed key, and
 * onCreate runs it once with forceUpdate to fill every summary. updateSummary also keeps the six
 * long-term day values ascending and resets them to resource defaults when they are not. Logout is
 * a checkbox used as a button that opens a chain of AlertDialogs.
 */
package com.meltavex.meltavex2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.logout.BYLogoutActivity;
import com.meltavex.meltavex2.logout.LogoutHelper;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.dialog.BYAlertNonFragmentDialog;
import com.meltavex.meltavex2.ui.notifications.BYNotificationCenter;
import com.meltavex.meltavex2.ui.preferences.BYNumberPickerPreference;
import com.meltavex.meltavex2.ui.preferences.BYNumberPickerPreferenceActivation;
import com.meltavex.meltavex2.ui.preferences.BYNumberPickerPreferencePowerlevel;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;
import com.meltavex.meltavex2.ui.preferences.BYTimePickerPreference;
import com.meltavex.meltavex2.ui.util.BYSettingsActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.LinkedHashMap;

/**
 * onCreate registers this class as a listener on bySharedPref. updateSummary unregisters it
 * briefly while it may rewrite the day values.
 */
public class BYConfigActivity extends BYSettingsActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Copied from MeltaVex2. When true, onCreate sets the back-arrow indicator and the home button
     * acts as back instead of opening a home activity.
     */
    private final static boolean OVERRIDE_HOME_AS_UP = MeltaVex2.OVERRIDE_HOME_AS_UP;

    /**
     * Both activity and context refer to this instance once onCreate has run. The anonymous
     * listeners and dialog callbacks use them as the Context for intents.
     */
    private Activity activity;
    private Context context;
    private Thread.UncaughtExceptionHandler previousUncaughtExceptionHandler;

    /**
     * These keys are shared by findPreference and by the key checks in updateSummary, so they must
     * match the keys declared in the XML hierarchy.
     */
    public static final String USER_EMAIL_ADDRESS = "username";
    public static final String USER_PASSWORD = "password";
    public static final String PRODUCT_COUPON = "product_coupon";
    public static final String CATEGORY_USER = "category_user";
    public static final String START_TUTORIAL = "start_Tutorial";
    public static final String GET_NOTIFICATIONS = "notifications_enabled";
    public static final String GET_NOTIFICATIONS_TIME = "notifications_time";
    public static final String AUTOSYNC_WLAN = "autosync_wlan";
    public static final String FILECARD_ZOOM = "filecard_zoom";
    public static final String LOGOUT = "logout";

    /**
     * Keys of the six short-term box probability preferences, mapped to box numbers 1 to 6.
     * updateSummary only uses containsKey to tell whether a changed key belongs to this group.
     */
    public static final LinkedHashMap<String, Integer> lmRandomBoxes = new LinkedHashMap<>();

    static {
        lmRandomBoxes.put("box_1_prob", 1);
        lmRandomBoxes.put("box_2_prob", 2);
        lmRandomBoxes.put("box_3_prob", 3);
        lmRandomBoxes.put("box_4_prob", 4);
        lmRandomBoxes.put("box_5_prob", 5);
        lmRandomBoxes.put("box_6_prob", 6);
    }

    /**
     * Keys of the long-term day values per box. As a LinkedHashMap, its keySet iterates in
     * insertion order, box 1 through box 6, and the ascending check in updateSummary relies on
     * that order.
     */
    public static final LinkedHashMap<String, Integer> lmLongtermMemoryBoxes = new LinkedHashMap<>();

    static {
        lmLongtermMemoryBoxes.put("box_1_days", 1);
        lmLongtermMemoryBoxes.put("box_2_days", 2);
        lmLongtermMemoryBoxes.put("box_3_days", 3);
        lmLongtermMemoryBoxes.put("box_4_days", 4);
        lmLongtermMemoryBoxes.put("box_5_days", 5);
        lmLongtermMemoryBoxes.put("box_6_days", 6);
    }

    /**
     * Key of the unlimited checkbox. updateSummary sets its checked state from
     * filecards_per_day_longterm being -1 rather than reading this key.
     */
    public static final String LM_LONGTERM_MEMORY_FC_DAY_INF = "filecards_per_day_infinite";

    private BYNumberPickerPreferenceActivation lmRandomFCSession;
    private BYNumberPickerPreference lmLongtermMemoryBox1;
    private BYNumberPickerPreference lmLongtermMemoryBox2;
    private BYNumberPickerPreference lmLongtermMemoryBox3;
    private BYNumberPickerPreference lmLongtermMemoryBox4;
    private BYNumberPickerPreference lmLongtermMemoryBox5;
    private BYNumberPickerPreference lmLongtermMemoryBox6;
    private CheckBoxPreference lmLongtermMemoryFCDayInf;
    private CheckBoxPreference autosyncWlan;
    private CheckBoxPreference logout;
    private BYNumberPickerPreference lmLongtermMemoryFCDay;
    private CheckBoxPreference getNotifications;
    private BYTimePickerPreference getNotificationTime;
    private CheckBoxPreference startTutorial;
    private ListPreference learningTwisted;
    private ListPreference showAlwaysCribPref;
    private ListPreference videoQuality;
    private EditTextPreference userEmail;
    private EditTextPreference userPassword;
    private Preference productCoupon;
    private ListPreference lmActiveLearnmethod;
    private ListPreference lmExamOrderPref;
    /**
     * Returned by getSharedPreferences for this activity, and the object whose change events drive
     * updateSummary.
     */
    private BYSharedPreferences bySharedPref;
    private BYNumberPickerPreferencePowerlevel lmRandomBox1;
    private BYNumberPickerPreferencePowerlevel lmRandomBox2;
    private BYNumberPickerPreferencePowerlevel lmRandomBox3;
    private BYNumberPickerPreferencePowerlevel lmRandomBox4;
    private BYNumberPickerPreferencePowerlevel lmRandomBox5;
    private BYNumberPickerPreferencePowerlevel lmRandomBox6;
    private BYNumberPickerPreference numberPickerFilecardZoom;

    /**
     * Set from the loaded user in onCreate and stays false when no user is stored. It decides
     * coupon visibility, the email and password summaries, and which logout dialog opens.
     */
    private boolean isAnonymousUser = false;

    /**
     * Within this class it is only ever set to true, when the user confirms logout in
     * alertToLogout.
     */
    private boolean isLogoutRunning = false;

    /**
     * bySharedPref is created before addPreferencesFromResource because getSharedPreferences below
     * returns that field. All findPreference lookups come after inflation, since findPreference
     * gives null for keys not yet inflated.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests a 32-bit RGBA surface for this window before any content is set.
        getWindow().setFormat(android.graphics.PixelFormat.RGBA_8888);

        setContentView(R.layout.contentview_config);
        this.activity = this;
        context = this;
        if (OVERRIDE_HOME_AS_UP) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }

        bySharedPref = new BYSharedPreferences(this);
        addPreferencesFromResource(R.xml.config);

        // loadUser may return null. In that case isAnonymousUser keeps its false default and the
        // screen treats the user as registered.
        final BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        if (user != null) {
            isAnonymousUser = user.isAnonymous();
        }
        userEmail = (EditTextPreference) findPreference(USER_EMAIL_ADDRESS);
        userPassword = (EditTextPreference) findPreference(USER_PASSWORD);
        productCoupon = findPreference(PRODUCT_COUPON);
        lmActiveLearnmethod = (ListPreference) findPreference("current_learnengine");
        // The coupon entry opens the redemption screen and returns true so the click counts as
        // handled.
        productCoupon.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final Intent intent = new Intent(BYConfigActivity.this, BYCouponRedemptionActivity.class);
                startActivity(intent);
                return true;
            }
        });

        // Each cast must match the preference class declared for that key in R.xml.config, or a
        // ClassCastException ends onCreate.
        lmRandomBox1 = (BYNumberPickerPreferencePowerlevel) findPreference("box_1_prob");
        lmRandomBox2 = (BYNumberPickerPreferencePowerlevel) findPreference("box_2_prob");
        lmRandomBox3 = (BYNumberPickerPreferencePowerlevel) findPreference("box_3_prob");
        lmRandomBox4 = (BYNumberPickerPreferencePowerlevel) findPreference("box_4_prob");
        lmRandomBox5 = (BYNumberPickerPreferencePowerlevel) findPreference("box_5_prob");
        lmRandomBox6 = (BYNumberPickerPreferencePowerlevel) findPreference("box_6_prob");

        lmRandomFCSession = (BYNumberPickerPreferenceActivation) findPreference("activation_buffer_size");

        lmLongtermMemoryBox1 = (BYNumberPickerPreference) findPreference("box_1_days");
        lmLongtermMemoryBox2 = (BYNumberPickerPreference) findPreference("box_2_days");
        lmLongtermMemoryBox3 = (BYNumberPickerPreference) findPreference("box_3_days");
        lmLongtermMemoryBox4 = (BYNumberPickerPreference) findPreference("box_4_days");
        lmLongtermMemoryBox5 = (BYNumberPickerPreference) findPreference("box_5_days");
        lmLongtermMemoryBox6 = (BYNumberPickerPreference) findPreference("box_6_days");

        lmLongtermMemoryFCDayInf = (CheckBoxPreference) findPreference(LM_LONGTERM_MEMORY_FC_DAY_INF);
        autosyncWlan = (CheckBoxPreference) findPreference(AUTOSYNC_WLAN);
        lmLongtermMemoryFCDay = (BYNumberPickerPreference) findPreference("filecards_per_day_longterm");

        getNotifications = (CheckBoxPreference) findPreference(GET_NOTIFICATIONS);
        getNotificationTime = (BYTimePickerPreference) findPreference(GET_NOTIFICATIONS_TIME);

        startTutorial = (CheckBoxPreference) findPreference(START_TUTORIAL);

        lmExamOrderPref = (ListPreference) findPreference("random_order_sequence");

        learningTwisted = (ListPreference) findPreference("twist_question_answer");

        showAlwaysCribPref = (ListPreference) findPreference("always_show_crib");

        numberPickerFilecardZoom = (BYNumberPickerPreference) findPreference(FILECARD_ZOOM);

        videoQuality = (ListPreference) findPreference("video_quality");

        logout = (CheckBoxPreference) findPreference(LOGOUT);

        // Removal depends on build flags. The fields of removed preferences stay set, so
        // updateSummary still updates them while they are not shown.
        final PreferenceScreen screen = getPreferenceScreen();
        if (!BuildConfig.CONFIGSHOWVIDEO) {
            final PreferenceCategory categoryVideo = (PreferenceCategory) findPreference("video_options");
            screen.removePreference(categoryVideo);
        }
        if (!BuildConfig.SHOWLONGTERM) {
            final PreferenceCategory categoryLearnmethods = (PreferenceCategory) findPreference("learnmethod_settings");
            // The long-term learn method screen is nested inside learnmethod_settings, so it is
            // removed from that category and not from the root screen.
            final PreferenceScreen prefLearnmethodLongterm = (PreferenceScreen) categoryLearnmethods.findPreference("learnmethod_longterm");
            categoryLearnmethods.removePreference(prefLearnmethodLongterm);
        }
        if (!BuildConfig.ENABLE_TWIST_CARDS) {
            final PreferenceCategory categoryLearningOptions = (PreferenceCategory) findPreference("learning_options");
            categoryLearningOptions.removePreference(learningTwisted);
        }

        // The tutorial category stays if either tour is enabled in this build.
        if (!BuildConfig.SHOW_INTRO_TOUR && !BuildConfig.SHOW_IHK_TOUR) {
            final PreferenceCategory categoryTutorial = (PreferenceCategory) findPreference("tutorial_enabled");
            screen.removePreference(categoryTutorial);
        }
        if (!BuildConfig.ENABLE_LONG_TERM_NOTIFICATIONS) {
            final PreferenceCategory categoryNotifications = (PreferenceCategory) findPreference("notifications");
            screen.removePreference(categoryNotifications);
        }
        // The coupon entry is hidden when licence keys are off in this build, and also for an
        // anonymous user even when licence keys are on.
        if (!BuildConfig.ENABLE_LICENCE_KEY || isAnonymousUser) {
            PreferenceGroup userCategory = (PreferenceGroup) findPreference(CATEGORY_USER);
            userCategory.removePreference(productCoupon);
        }
        if (!BuildConfig.ENABLE_LOGOUT) {
            PreferenceGroup userCategory = (PreferenceGroup) findPreference(CATEGORY_USER);
            userCategory.removePreference(logout);
        }

        // The listener is registered before the forced refresh. With forceUpdate true, every block
        // of updateSummary runs once whatever the key argument is.
        bySharedPref.registerOnSharedPreferenceChangeListener(this);
        updateSummary(true, bySharedPref, "");

        // This replaces the handler for every thread of the process while this screen lives: an
        // uncaught exception calls restartApp with this activity as the context. onDestroy puts
        // the handler that was installed before back.
        previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(final Thread thread, final Throwable ex) {
                LogoutHelper.restartApp(context);
            }

        });

    }

    /**
     * For the home button with OVERRIDE_HOME_AS_UP, it behaves like back and consumes the event.
     * Otherwise it starts BYHomePieChartActivity or BYHomeActivity, chosen by
     * PIE_CHART_HOME_SCREEN, and still hands the item to the superclass because that branch does
     * not return.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            if (OVERRIDE_HOME_AS_UP) {
                onBackPressed();
                return true;
            } else {
                final Intent intent = BuildConfig.PIE_CHART_HOME_SCREEN ? new Intent(this, BYHomePieChartActivity.class) :
                        new Intent(this, BYHomeActivity.class);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes preference summaries and states from sharedPrefs. With forceUpdate true every
     * block runs; otherwise only the block for the matching key runs. key is compared with equals,
     * so it must not be null. The day-order check in the middle runs on every call; if it resets
     * the values, it turns forceUpdate on so all later blocks refresh.
     */
    @SuppressWarnings("deprecation")
    private void updateSummary(boolean forceUpdate, SharedPreferences sharedPrefs, String key) {
        final Resources resources = getResources();

        // Keeps the checkbox in line with the stored flag, which defaults to unchecked when
        // absent.
        if (forceUpdate || key.equals(AUTOSYNC_WLAN)) {
            autosyncWlan.setChecked(sharedPrefs.getBoolean(AUTOSYNC_WLAN, false));
        }

        // The tutorial checkbox is reset to unchecked on each refresh and used as a button. Its
        // click listener, installed again each time, starts a tour.
        if (forceUpdate || key.equals(START_TUTORIAL)) {
            startTutorial.setChecked(false);
            startTutorial.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The tour flags live in the application's own preferences named after the
                    // package and are read through the application context, so they do not go
                    // through this activity's getSharedPreferences override.
                    final SharedPreferences sharedPreferences = MeltaVex2.applicationContext.getSharedPreferences(
                            MeltaVex2.packageName, Context.MODE_PRIVATE);
                    // With SHOW_IHK_TOUR, the IHK tour is marked not done and the list screen
                    // opens. Otherwise the intro tour is marked running and the pie chart home
                    // opens for a result with request code 1.
                    if (BuildConfig.SHOW_IHK_TOUR) {
                        sharedPreferences.edit().putBoolean("ihkTourDone", false).apply();
                        final Intent intent = new Intent(activity, BYListActivity.class);
                        startActivity(intent);
                        return true;
                    }
                    sharedPreferences.edit().putBoolean("introTourRunning", true).apply();
                    final Intent intent = new Intent(activity, BYHomePieChartActivity.class);
                    startActivityForResult(intent, 1);
                    return true;
                }
            });

        }

        if (forceUpdate || key.equals(USER_EMAIL_ADDRESS)) {
            // Anonymous users see a fixed resource string instead of a stored address.
            if (isAnonymousUser) {
                userEmail.setSummary(R.string.anonymous_user);
            } else {
                userEmail.setSummary(sharedPrefs.getString(USER_EMAIL_ADDRESS, ""));
            }
        }

        if (forceUpdate || key.equals(USER_PASSWORD)) {
            // An anonymous user always sees five asterisks, whatever is stored.
            if (isAnonymousUser) {

                userPassword.setSummary("*****");
            } else {
                // replaceAll with the regex "." turns each character into an asterisk, so a stored
                // value of length 5 shows as five asterisks. A missing value shows an empty
                // summary.
                userPassword.setSummary(sharedPrefs.getString(USER_PASSWORD, "").replaceAll(".", "*"));
            }
        }

        // These list summaries show the raw stored string. When the key is absent they fall back
        // to a resource string, or to an empty summary for the exam order.
        if (forceUpdate || key.equals("current_learnengine")) {
            lmActiveLearnmethod.setSummary(sharedPrefs.getString("current_learnengine", getString(R.string.learnmethod_random)));
        }

        if (forceUpdate || key.equals("random_order_sequence")) {
            lmExamOrderPref.setSummary(sharedPrefs.getString("random_order_sequence", ""));
        }

        if (forceUpdate || key.equals("twist_question_answer")) {
            learningTwisted.setSummary(sharedPrefs.getString("twist_question_answer", getString(R.string.deactivated)));
        }

        if (forceUpdate || key.equals("always_show_crib")) {
            showAlwaysCribPref.setSummary(sharedPrefs.getString("always_show_crib", getString(R.string.deactivated)));
        }

        if (forceUpdate || key.equals(FILECARD_ZOOM)) {
            // Zoom is read through SharedPreferencesUtil rather than sharedPrefs and shown with a
            // percent sign, so 120 is shown as 120%.
            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
            int zoom = sharedPreferencesUtil.getFilecardZoom();
            numberPickerFilecardZoom.setSummary(zoom + "%");
        }

        if (forceUpdate || key.equals("video_quality")) {
            videoQuality.setSummary(sharedPrefs.getString("video_quality", getString(R.string.videoquality_low)));
        }

        // Short-Term Memory (Learnmethods)
        if (forceUpdate || lmRandomBoxes.containsKey(key)) {
            if (forceUpdate || key.equals("box_1_prob")) {
                // Each probability is shown as the stored integer, 0 when missing, followed by the
                // learnmethod_percent resource text.
                final String summary = sharedPrefs.getInt("box_1_prob", 0) + getString(R.string.learnmethod_percent);
                lmRandomBox1.setSummary(summary);
            }
            if (forceUpdate || key.equals("box_2_prob")) {
                final String summary = sharedPrefs.getInt("box_2_prob", 0) + getString(R.string.learnmethod_percent);
                lmRandomBox2.setSummary(summary);
            }
            if (forceUpdate || key.equals("box_3_prob")) {
                final String summary = sharedPrefs.getInt("box_3_prob", 0) + getString(R.string.learnmethod_percent);
                lmRandomBox3.setSummary(summary);
            }
            if (forceUpdate || key.equals("box_4_prob")) {
                final String summary = sharedPrefs.getInt("box_4_prob", 0) + getString(R.string.learnmethod_percent);
                lmRandomBox4.setSummary(summary);
            }
            if (forceUpdate || key.equals("box_5_prob")) {
                final String summary = sharedPrefs.getInt("box_5_prob", 0) + getString(R.string.learnmethod_percent);
                lmRandomBox5.setSummary(summary);
            }
            if (forceUpdate || key.equals("box_6_prob")) {
                final String summary = sharedPrefs.getInt("box_6_prob", 0) + getString(R.string.learnmethod_percent);
                lmRandomBox6.setSummary(summary);
            }
        }

        // Stop Listening while changing multiple preferences
        bySharedPref.unregisterOnSharedPreferenceChangeListener(this);

        // Check validity of days -> they must ascend by 'box number'
        int prevDays = Integer.MIN_VALUE;
        // prevDays starts at Integer.MIN_VALUE so box 1 always passes. Only a value strictly
        // smaller than the previous box counts as invalid, so equal neighbours are allowed. For
        // example, 1, 3, 2 fails at box 3 because 2 < 3. A missing box reads as 0, which fails if
        // any earlier box is positive.
        boolean daysInvalid = false;
        for (String box : lmLongtermMemoryBoxes.keySet()) {
            int days = sharedPrefs.getInt(box, 0);
            if (days < prevDays) {
                daysInvalid = true;
                break;
            }
            prevDays = days;
        }

        // Reset to defaults if invalid
        if (daysInvalid) {
            // Forcing the update makes every later block, including all six day summaries, show
            // the reset values.
            forceUpdate = true;
            // The defaults come from integer resources and are written in one apply. The listener
            // is unregistered around these writes, so they are not reported to
            // onSharedPreferenceChanged while it is off.
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt("box_1_days", getResources().getInteger(R.integer.default_learnmethod_longterm_memory_box1));
            editor.putInt("box_2_days", getResources().getInteger(R.integer.default_learnmethod_longterm_memory_box2));
            editor.putInt("box_3_days", getResources().getInteger(R.integer.default_learnmethod_longterm_memory_box3));
            editor.putInt("box_4_days", getResources().getInteger(R.integer.default_learnmethod_longterm_memory_box4));
            editor.putInt("box_5_days", getResources().getInteger(R.integer.default_learnmethod_longterm_memory_box5));
            editor.putInt("box_6_days", getResources().getInteger(R.integer.default_learnmethod_longterm_memory_box6));
            editor.apply();

            // Tells the user why the values changed. The tag passed to show names this dialog in
            // the fragment manager.
            BYAlertNonFragmentDialog dialog = new BYAlertNonFragmentDialog();
            dialog.setTitle(getString(R.string.note), BYAlertNonFragmentDialog.MOOD_NEUTRAL);
            dialog.setMessage(getString(R.string.error_longertm_days_not_ascending));
            dialog.setPositiveButton(getString(android.R.string.ok));
            dialog.show(getFragmentManager(), "error_longertm_days_not_ascending");
        }

        // Continue listening
        bySharedPref.registerOnSharedPreferenceChangeListener(this);

        // Also entered for activation_buffer_size, filecards_per_day_longterm and its unlimited
        // checkbox, whose summaries and states are set in this block.
        if (forceUpdate || lmLongtermMemoryBoxes.containsKey(key) || key.equals("activation_buffer_size")
                || key.equals("filecards_per_day_longterm") || key.equals(LM_LONGTERM_MEMORY_FC_DAY_INF)) {
            // Long-Term Memory Days
            if (forceUpdate || key.equals("box_1_days")) {
                // getQuantityString picks the plural form for count and also formats count into
                // it, so 1 gets the singular day form and 7 the plural.
                int count = sharedPrefs.getInt("box_1_days", 0);
                lmLongtermMemoryBox1.setSummary(resources.getQuantityString(R.plurals.days, count, count));
            }
            if (forceUpdate || key.equals("box_2_days")) {
                int count = sharedPrefs.getInt("box_2_days", 0);
                lmLongtermMemoryBox2.setSummary(resources.getQuantityString(R.plurals.days, count, count));
            }
            if (forceUpdate || key.equals("box_3_days")) {
                int count = sharedPrefs.getInt("box_3_days", 0);
                lmLongtermMemoryBox3.setSummary(resources.getQuantityString(R.plurals.days, count, count));
            }
            if (forceUpdate || key.equals("box_4_days")) {
                int count = sharedPrefs.getInt("box_4_days", 0);
                lmLongtermMemoryBox4.setSummary(resources.getQuantityString(R.plurals.days, count, count));
            }
            if (forceUpdate || key.equals("box_5_days")) {
                int count = sharedPrefs.getInt("box_5_days", 0);
                lmLongtermMemoryBox5.setSummary(resources.getQuantityString(R.plurals.days, count, count));
            }
            if (forceUpdate || key.equals("box_6_days")) {
                int count = sharedPrefs.getInt("box_6_days", 0);
                lmLongtermMemoryBox6.setSummary(resources.getQuantityString(R.plurals.days, count, count));
            }

            if (forceUpdate || key.equals("activation_buffer_size")) {
                // The activation buffer size is shown as a filecard count using the same plural
                // lookup.
                int count = sharedPrefs.getInt("activation_buffer_size", 0);
                lmRandomFCSession.setSummary(resources.getQuantityString(R.plurals.filecards, count, count));
            }

            // Entered for either key, because the checkbox and the number picker both reflect the
            // single stored value filecards_per_day_longterm.
            if (forceUpdate || key.equals("filecards_per_day_longterm") || key.equals(LM_LONGTERM_MEMORY_FC_DAY_INF)) {
                int count = sharedPrefs.getInt("filecards_per_day_longterm", 0);
                // -1 means an unlimited number of filecards per day
                if (count == -1) {
                    // For the unlimited case, the checkbox is on, the picker is disabled, and the
                    // picker summary shows 30 filecards instead of the stored -1.
                    lmLongtermMemoryFCDayInf.setChecked(true);
                    lmLongtermMemoryFCDay.setEnabled(false);
                    lmLongtermMemoryFCDay.setSummary(resources.getQuantityString(R.plurals.filecards, 30, 30));
                } else {
                    // Any other count, including 0 when absent, unchecks the box, re-enables the
                    // picker and shows that count.
                    lmLongtermMemoryFCDayInf.setChecked(false);
                    lmLongtermMemoryFCDay.setEnabled(true);
                    lmLongtermMemoryFCDay.setSummary(resources.getQuantityString(R.plurals.filecards, count, count));
                }
            }
        }

        if (forceUpdate || key.equals(GET_NOTIFICATIONS)) {
            // Notifications default to on when unset. An enabled state runs the channel check,
            // which may show a snackbar.
            final boolean notificationsEnabled = sharedPrefs.getBoolean(GET_NOTIFICATIONS, true);
            getNotifications.setChecked(notificationsEnabled);
            if (notificationsEnabled) {
                checkApplicationConfigNotificationsEnabled();
            }

            // The change listener runs before the new value is stored. Returning true lets the
            // change through, and switching notifications on checks whether the system blocks the
            // channel.
            getNotifications.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    final boolean notificationsEnabled = (Boolean) newValue;
                    if (notificationsEnabled) {
                        checkApplicationConfigNotificationsEnabled();
                    }
                    return true;
                }

            });
        }

        if (forceUpdate || key.equals(GET_NOTIFICATIONS_TIME)) {
            // The stored time must be an hour and a minute separated by a colon, both integers;
            // otherwise split indexing or Integer.valueOf throws. Each part is zero-padded to two
            // digits, so 8:5 becomes 08:05 and 14:30 stays as it is.
            final String time = sharedPrefs.getString(GET_NOTIFICATIONS_TIME, getString(R.string.default_notification_time));
            final int hour =  Integer.valueOf(time.split(":")[0]);
            final int minutes = Integer.valueOf(time.split(":")[1]);
            String timeInput = (hour < 10 ? "0" + hour : "" + hour) + ":" + (minutes < 10 ? "0" + minutes : "" + minutes);
            getNotificationTime.setSummary(timeInput);
        }

        if (forceUpdate || key.equals(LOGOUT)) {
            // Like the tutorial entry, the logout checkbox is reset and used as a button. A click
            // opens the registered or the anonymous logout dialog.
            logout.setChecked(false);
            logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (!isAnonymousUser) {
                        alertToLogout();
                    } else {
                        alertToLogoutForAnonymusUser();
                    }
                    return true;
                }
            });
        }

    }

    /**
     * Does nothing unless the build enables long-term notifications. If BYNotificationCenter
     * reports channel_1 as not enabled, a long snackbar anchored to configView offers a button
     * that opens the system notification settings for this app.
     */
    private void checkApplicationConfigNotificationsEnabled() {
        if (BuildConfig.ENABLE_LONG_TERM_NOTIFICATIONS) {
            final boolean isNotificationBasicBlocked = !BYNotificationCenter.isNotificationChannelEnabled(this, "channel_1");
            if (isNotificationBasicBlocked) {
                Snackbar.make(findViewById(R.id.configView), getString(R.string.snackbar_enable_notifications), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.snackbar_enable_notifications_button), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openNotificationSettingsForApp();
                            }
                        }).show();
            }
        }

    }

    /**
     * Builds the intent by API level. From O it uses the public package extra. From Lollipop up to
     * O it uses the package and uid extras. Before Lollipop it opens the general app details
     * screen, addressed by a package URI.
     */
    private void openNotificationSettingsForApp() {
        final Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
        }

        startActivity(intent);
    }


    /**
     * Called for each change reported by bySharedPref while registered. It passes the changed key
     * with forceUpdate false, so only that key's block and the day check run.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummary(false, sharedPreferences, key);
    }

    /**
     * Returns bySharedPref whatever name or mode is asked for, so preference storage requested
     * from this activity ends up in the object the listener watches.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return bySharedPref;
    }

    /**
     * Marks filecards as changed in the list activity state and commits the probability adjuster
     * held by bySharedPref, both before the superclass pause runs.
     */
    @Override
    protected void onPause() {
        MeltaVex2.listActivityState().setFilecardChanged(true);

        bySharedPref.getProbabilityAdjuster().commitChanges();
        ActivityStateHandler.onPause(this);
        super.onPause();
    }

    /**
     * The saved handler is restored before super.onDestroy, so later uncaught exceptions no longer
     * go to restartApp with this finished activity.
     */
    @Override
    protected void onDestroy() {
        Thread.setDefaultUncaughtExceptionHandler(previousUncaughtExceptionHandler);
        super.onDestroy();
    }

    /**
     * ActivityStateHandler runs after super here, whereas in onPause it runs before super.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActivityStateHandler.onResume(this);
    }

    /**
     * Inflates menu_logo into the action bar and keeps the superclass result.
     */
    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Asks a registered user to confirm logout. OK sets the logout-running flag and then sends
     * CMD_START_SYNC to BYSynchronizerService; cancel only dismisses.
     */
    public void alertToLogout() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.logout));
        alertDialog.setMessage(getResources().getString(R.string.confirm_logout));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before CMD_START_SYNC is sent, so anything reading
                // isLogoutRunning sees true from the moment the command goes out.
                setIsLogoutRunning(true);
                BYSynchronizerService.sendCommand(getApplicationContext(), BYSynchronizerService.CMD_START_SYNC);
                logout.setChecked(false);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.abortButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                logout.setChecked(false);
            }
        });
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Button colours are set in onShow because AlertDialog creates its buttons only
                // when shown; calling getButton before that gives null.
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary_dark));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary_dark));
            }
        });
        alertDialog.show();
    }

    /**
     * Shows the sync-failed error with a single OK button that dismisses the dialog and unchecks
     * logout.
     */
    public void alertErrorSync() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.error));
        alertDialog.setMessage(getResources().getString(R.string.sync_failed_long));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                logout.setChecked(false);
            }
        });
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(android.R.color.black));
            }
        });
        alertDialog.show();
    }

    /**
     * Offers an anonymous user three ways out: register as a regular account, force logout through
     * a second confirmation, or abort. Register and abort uncheck logout here, while the forced
     * path leaves that to alertToForcedLogout.
     */
    public void alertToLogoutForAnonymusUser() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.logout));
        alertDialog.setMessage(getResources().getString(R.string.confirm_logout_anonym));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.register), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This screen is finished before registration starts, so going back from
                // BYRegisterActivity does not return here.
                finish();
                final Intent intent = new Intent(activity, BYRegisterActivity.class);
                intent.putExtra("anonymous_to_regular_registration", true);
                startActivity(intent);
                logout.setChecked(false);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.force_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertToForcedLogout();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.abortButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout.setChecked(false);
            }
        });
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.wrong));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary_dark));
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.primary_dark));
            }
        });
        alertDialog.show();
    }

    /**
     * Final confirmation before a forced logout, with a title and no message. Confirm starts
     * BYLogoutActivity, and both buttons uncheck logout.
     */
    public void alertToForcedLogout() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(
                R.string.confirm_delete_anonym_content));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.abortButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout.setChecked(false);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.product_coupon_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(activity, BYLogoutActivity.class);
                        // CLEAR_TOP removes activities above an existing BYLogoutActivity in its
                        // task, and NEW_TASK allows it to be started in a task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        logout.setChecked(false);
                    }
                });
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.wrong));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary_dark));
            }
        });
        alertDialog.show();
    }

    /**
     * Reports the flag that alertToLogout sets when the user confirms.
     */
    public boolean isLogoutRunning() {
        return isLogoutRunning;
    }

    public void setIsLogoutRunning(boolean isLogoutRunning) {
        this.isLogoutRunning = isLogoutRunning;
    }

}

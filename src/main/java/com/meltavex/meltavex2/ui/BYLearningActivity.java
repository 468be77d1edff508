/*
 * Runs a flashcard learning screen. It asks the shared BYLearnController singleton for each next
 * card, renders the question and answer sides as HTML in two WebViews, and collects the user's
 * verdict: known or not known, multiple-choice selections, cloze inputs, or a typed vocabulary
 * answer diffed against the stored one. It reports that verdict back to the controller. The
 * controller answers through messageReceiver, whose message ids open statistics, abort or
 * end-of-session dialogs, and those dialogs report their buttons back as action strings in
 * onButtonClick. Across pauses the whole controller is serialized to a private file in onPause and
 * read back in onResume, while the Bundle keeps the current card, the answer and crib flags and
 * the JavaScript bridge. Rating prompts, a user survey and an interstitial ad on leaving are
 * layered on top, each gated by build flags, stored preferences or remote config.
 */
package com.meltavex.meltavex2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.meltavex.meltavex2.BYApplication;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.cloud.BYRegistrationService;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.logical.learnmethod.BYMessage;
import com.meltavex.meltavex2.logical.learnmethod.BYMessageReceiver;
import com.meltavex.meltavex2.model.BYFeatureType;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLearnSession;
import com.meltavex.meltavex2.persistence.BYFirebaseRemoteConfig;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.survey.BYSurveyHelperClass;
import com.meltavex.meltavex2.survey.BYSurveyMainActivity;
import com.meltavex.meltavex2.ui.dialog.BYAlertDialog;
import com.meltavex.meltavex2.ui.dialog.BYCribDialog;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYDialogEventReceiver;
import com.meltavex.meltavex2.ui.dialog.BYOnlineStatisticsDialog;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecard;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardAnswer;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardCrib;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardQuestion;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;
import com.meltavex.meltavex2.ui.html.vocab.BYHTMLBuilderVocabCorrectAnswer;
import com.meltavex.meltavex2.ui.html.vocab.BYHTMLBuilderVocabDiffAnswer;
import com.meltavex.meltavex2.ui.html.vocab.BYHTMLBuilderVocabQuestion;
import com.meltavex.meltavex2.ui.util.BYViewUtil;
import com.meltavex.meltavex2.util.diff_match_patch;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Takes three kinds of callback: dialog button results arrive as action names in onButtonClick,
 * the end of the card flip animation arrives through the view switcher listener, and taps on the
 * answer and vocabulary submit buttons arrive through onClick.
 */
public class BYLearningActivity extends BYAbstractActivity implements BYDialogEventReceiver, BYFilecardViewSwitcher.BYFilecardViewSwitcherListener, View.OnClickListener {

    /**
     * Loaded into a WebView as an empty HTML page to wipe the old card before new content arrives,
     * and to blank both views in didFinishLearning.
     */
    private static final String EMPTY_STRING = "";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated, for example after a rotation.
     */
    private static final String FILECARD = "filecard";
    private static final String SHOWED_CRIB = "showed_crib";
    private static final String SHOWED_ANSWER = "showed_answer";
    /**
     * Action names attached to the statistics and repeat dialog buttons; the dialog hands the
     * chosen name back to onButtonClick, which turns it into a controller message or a navigation
     * step.
     */
    public static final String ACTION_REPEAT_ALL = "repeat_all";
    public static final String ACTION_REPEAT_ONLY_NOT_KNOWN = "repeat_not_known";
    /**
     * Threshold compared against the learn session's duration: once a session runs longer than
     * this, showNextQuestion offers the rating dialog and the survey becomes possible.
     */
    private static final long RATING_TIME = 180000;

    public static final String ACTION_LEAVE = "leave";
    public static final String ACTION_ACCEPT_ABORT = "show_statistics";
    /**
     * Button names from the rating and feedback dialogs. NO_FEEDBACK, SEND_FEEDBACK and
     * POSITIVE_FEEDBACK store the app as rated, NEGATIVE_FEEDBACK opens the feedback dialog, and
     * RATE_LATER silences the rating prompt for this activity instance.
     */
    public static final String NO_FEEDBACK = "noFeedbackButton";
    public static final String NEGATIVE_FEEDBACK = "negativeFeedbackButton";
    public static final String SEND_FEEDBACK = "sendFeedbackButton";
    public static final String POSITIVE_FEEDBACK = "positiveFeedbackButton";
    /**
     * Used twice: as the object name under which the bridge is visible to page JavaScript in both
     * WebViews, and as the Bundle key for the serialized bridge.
     */
    public static final String JAVASCRIPT_INTERFACE = "BYJavaScriptInterface";
    public static final String OPEN_FEEDBACK_DIALOG = "openFeedbackDialogButton";
    public static final String RATE_LATER = "rateLaterButton";

    protected final static String INTENT_PAYLOAD_LEARN_CONTROLLER = "learn_controller";

    private BYButtonRowViewFlipper buttonRowViewFlipper;
    private BYFilecardViewSwitcher filecardViewSwitcher;
    private WebView webViewQuestion;
    private MenuItem twistedMenuItem;
    private EditText vocabEditText;
    private ImageButton learningSendImageButton;
    /**
     * Name of the app-private file that holds the serialized controller between onPause and
     * onResume; onCreate deletes it on a fresh start, so an old session is never restored over a
     * new one.
     */
    private String learnSessionFilename;
    private WebView webViewAnswer;
    private Button answerButton;
    /**
     * True from the moment initShowAnswer runs until showNextQuestion moves on to the next card;
     * it is kept across recreation in the Bundle.
     */
    private boolean showsAnswer;
    /**
     * Saved and restored together with showsAnswer and cleared for each new card.
     */
    private boolean showsCrib;
    /**
     * Card currently on screen. Every click handler and load method reads it, and showNextQuestion
     * overwrites it; it becomes null when the controller has no next card.
     */
    private BYFilecard filecard;
    private Menu menu;
    /**
     * Stays false while onCreate shows the first card, so that card appears without the flip
     * animation; onCreate then sets it, so every later card from showNextQuestion animates.
     */
    private boolean animationActivated;
    /**
     * When set, the ACTION_LEAVE branch starts the home screen before the interstitial; the branch
     * clears the flag as it consumes it.
     */
    private boolean homeButtonPressed;
    /**
     * Swaps question and answer sides for text cards and reverses the direction of vocabulary
     * cards. onCreate sets it when the "twist_question_answer" setting equals 0, and
     * changeTwistedState toggles it.
     */
    private boolean twistCards;
    /**
     * Set when the "always_show_crib" setting equals 1; showCribInCaseOfShowAlwaysCribIsActivated
     * then appends crib HTML to every page that is built.
     */
    private boolean showAlwaysCrib;
    /**
     * Bridge shared by both WebViews. It holds the multiple-choice selections and the cloze result
     * that onClickAnswer and showAnswerCloze read, and it is serialized into the Bundle so the
     * selections survive recreation.
     */
    private BYJavaScriptInterface javaScriptInterface;
    /**
     * Set once the answer has been shown and cleared for each new card; while it is set,
     * updateTwistedMenuItem hides the twist option.
     */
    private boolean alreadyAnswered;
    private LinearLayout vocabInputView;
    /**
     * Levenshtein distance between the typed vocabulary answer and the expected text.
     * onClickAnswer computes it, and onClickContinue counts the card as known only when it is 0.
     */
    private int mErrorCount;
    private BYFirebaseRemoteConfig mFirebaseRemoteConfig;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by the RATE_LATER button. It is not persisted, so the rating prompt returns in a later
     * instance of this screen.
     */
    private boolean rateLater;
    public boolean mHasSurvey = true;

    /**
     * Registered under RECEIVER_UI in initLearnController, and again after a restore in onResume.
     * It maps each controller message id to a UI step; ids not listed here are ignored.
     */
    private BYMessageReceiver messageReceiver = new BYMessageReceiver() {

        @Override
        public void sendMessage(BYMessage msg) {
            switch (msg.getMessageId()) {
                case BYLearnController.MSG_END_LEARNING:
                    finish();
                    break;
                case BYLearnController.MSG_EXAM_FINISHED:
                    // The exam is over: shows statistics with the short "exam finished" title in
                    // the dismissing variant of the dialog.
                    showOnlineStatisticsAndDismiss(R.string.learning_exam_finished_short);
                    break;
                case BYLearnController.MSG_SHOW_STATS:
                    showOnlineStatistics();
                    break;
                case BYLearnController.MSG_CHOOSE_OPTIONS_ON_FINISH_EXAM:
                    // With session voting built in, the end of an exam shows the voting statistics
                    // dialog; otherwise it shows the statistics dialog with repeat-only-wrong,
                    // repeat-all and end buttons.
                    if (BuildConfig.ENABLE_SESSION_VOTING) {
                        showStatisticAndVoting();
                    } else {
                        showOnlineStatisticsAndEndExam();
                    }
                    break;
                case BYLearnController.MSG_CONFIRM_ABORT:
                    // The dialog's accept button returns ACTION_ACCEPT_ABORT, which onButtonClick
                    // turns into the end-of-exam statistics.
                    BYDialogCreator.getInstance(BYLearningActivity.this).createConfirmAbortOfExam(ACTION_ACCEPT_ABORT);
                    break;
                case BYLearnController.MSG_LONG_TERM_MEMORY_FINISHED:
                    if (BuildConfig.ENABLE_SESSION_VOTING) {
                        showStatisticAndVoting();
                    } else {
                        // The dialog's button returns ACTION_LEAVE, which ends learning and leaves
                        // the screen through showInterstitial.
                        BYDialogCreator.getInstance(BYLearningActivity.this).createLongTermMemoryModeFinished(ACTION_LEAVE);
                    }
                    break;
            }
        }

    };

    /**
     * Sets field defaults before onCreate runs. twistCards and showAlwaysCrib are overwritten
     * there from the stored settings.
     */
    public BYLearningActivity() {
        super();
        twistedMenuItem = null;

        // Inhalt speichern
        learnSessionFilename = "learnSession";
        showsAnswer = false;
        showsCrib = false;
        menu = null;

        animationActivated = false;
        homeButtonPressed = false;
        twistCards = false;
        showAlwaysCrib = false;
        rateLater = false;
    }

    /**
     * Makes the activity the controller's UI receiver, so controller messages such as end of
     * learning or exam finished reach messageReceiver.
     */
    private void initLearnController() {
        BYLearnController.getInstance().addMessageReceiver(BYLearnController.RECEIVER_UI, messageReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        BYWebView.pauseAudio(webViewQuestion);
        BYWebView.pauseAudio(webViewAnswer);
        BYLogger.log("BYLearnController", BYLogSettings.Module.LEARNMETHOD,
                BYLogSettings.Level.i, "BYLearning Activty onPause");
        BYLearnController.getInstance().getSession().beginPause();


        BYLearnController.getInstance().prepareForSerialization();
        try {
            FileOutputStream fos = getApplicationContext().openFileOutput(learnSessionFilename,
                    Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(BYLearnController.getInstance());
            oos.close();
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e,
                    ExceptionUtils.getStackTrace(e));
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        BYLogger.log("BYLearnController", BYLogSettings.Module.LEARNMETHOD,
                BYLogSettings.Level.i, "BYLearning Activty onResume");

        BYLearnController learnController = null;

        try {
            File outputFile = getApplicationContext().getFileStreamPath(learnSessionFilename);
            if (!outputFile.exists()) {
                return;
            }
            FileInputStream fis = getApplicationContext().openFileInput(learnSessionFilename);
            ObjectInputStream ois = new ObjectInputStream(fis);
            learnController = (BYLearnController) ois.readObject();
            ois.close();

            // The restored copy is not used directly; the existing singleton takes over its state,
            // so the other code that calls getInstance keeps working.
            BYLearnController.getInstance().setLearnControllerAfterRestore(learnController);
            BYLearnController.getInstance().restoreLearnController(learnController);

            BYLearnController.getInstance().addMessageReceiver(BYLearnController.RECEIVER_UI,
                    messageReceiver);
            BYLearnController.getInstance().getSession().endPause();

        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e,
                    ExceptionUtils.getStackTrace(e));
        }

        // After a restore, the question page is rendered again from the card that came back from
        // the Bundle. With no card, the controller is asked for the next one instead.
        if (filecard == null) {
            BYLogger.crashlyticsLog(new Exception("filecard is null (keine Ahnung warum)"));
            showNextQuestion();
        } else {
            loadQuestion(filecard);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_learning;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the up arrow with a cancel icon tinted in the action bar colour.
        if (getSupportActionBar() != null) {

            Drawable drawableCancel = ContextCompat.getDrawable(this, R.drawable.ic_action_cancel);
            BYViewUtil.tintItemIcon(this, drawableCancel, R.color.ActionBarItemColor);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
        }

        // The survey check runs only when the device is online and the survey is built in. It
        // resets the "later" choice so that this session may offer the survey again.
        if (BYApplication.isOnline(getApplicationContext()) && BuildConfig.ENABLE_USER_SURVEY) {
            BYSurveyHelperClass.setLaterClickedOnSurvey(false);
            // check if user needs to answer survey
            BYSurveyHelperClass.hasUserSurvey();
        }

        // Wiederherstellen des gespeicherten Zustandes
        if (savedInstanceState != null) {
            // Recreation path: the card and the view flags come back from the Bundle, and the
            // first-card block below is skipped because savedInstanceState is not null.
            filecard = (BYFilecard) savedInstanceState.getSerializable(FILECARD);
            showsAnswer = savedInstanceState.getBoolean(SHOWED_ANSWER, false);
            showsCrib = savedInstanceState.getBoolean(SHOWED_CRIB, false);

            javaScriptInterface = (BYJavaScriptInterface) savedInstanceState.getSerializable(JAVASCRIPT_INTERFACE);
            if (javaScriptInterface != null) {
                // The deserialized bridge is pointed at this new activity instance before the
                // pages use it.
                javaScriptInterface.setContext(this);
                BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.d, Arrays.toString(javaScriptInterface.getSelections()));
            }
        }
        // A new bridge is created on a fresh start, or when the Bundle held none.
        if (javaScriptInterface == null) {
            javaScriptInterface = new BYJavaScriptInterface(this);
        }

        filecardViewSwitcher = findViewById(R.id.learning_filecard_viewswitcher);
        filecardViewSwitcher.setAnimationDoneListener(this);


        answerButton = findViewById(R.id.learning_answer_button);
        answerButton.setOnClickListener(this);

        buttonRowViewFlipper = findViewById(R.id.learning_buttonrow_viewswitcher);
        // Buttons are keyed by their view id so that the flipper can show the question set or the
        // answer set by id.
        SparseArray<Button> buttons = new SparseArray<>();
        buttons.put(R.id.learning_crib_button, findViewById(R.id.learning_crib_button));
        buttons.put(R.id.learning_answer_button, answerButton);
        buttons.put(R.id.learning_notknown_button, findViewById(R.id.learning_notknown_button));
        buttons.put(R.id.learning_known_button, findViewById(R.id.learning_known_button));
        buttons.put(R.id.learning_continuelearning_button, findViewById(R.id.learning_continuelearning_button));
        buttons.put(R.id.learning_still_in_correct_button, findViewById(R.id.learning_still_in_correct_button));

        buttons.put(R.id.learning_still_in_correct_continue_button, findViewById(R.id.learning_still_in_correct_continue_button));

        buttonRowViewFlipper.setButtons(buttons);

        twistCards = MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue(
                "twist_question_answer").intValue() == 0;

        showAlwaysCrib = MeltaVex2.dataManager().getSettingsDAO()
                .loadIntegerValue("always_show_crib").intValue() == 1;

        configureWebViews();

        initLearnController();

        // Ersten Start auslösen.
        if (savedInstanceState == null) {
            // On a fresh start filecard is still null here, so the first card is fetched from the
            // controller without animation, and animation is switched on for every following card.
            if (filecard == null) {
                showNextQuestion();
                animationActivated = true;
            } else {
                if (showsAnswer) {
                    showAnswer(filecard, false);
                } else {
                    showQuestion(filecard, false);
                }
            }
        }

        // Removes a session file left by an earlier run, so that the first onResume finds none and
        // does not restore an old controller over the session just started.
        if (savedInstanceState == null) {
            File outputFile = getApplicationContext().getFileStreamPath(learnSessionFilename);
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }

        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = MeltaVex2.getFirebaseRemoteConfig();
        }
        if (BuildConfig.ENABLE_AD) {
            // The post-learning ad is requested only when remote config enables it and the user
            // holds neither ad-free right.
            if (mFirebaseRemoteConfig.adEnablePostLearning() && !(BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.FEATURE_AD_FREE) || BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.FEATURE_AD_FREE_MOBILE))) {
                AdRequest adRequest = new AdRequest.Builder().build();

                // Non-release builds request test ads. They register a fixed test device plus this
                // device, identified by the MD5 hex digest of its ANDROID_ID.
                if (Boolean.FALSE.equals(BuildConfig.RELEASE_MODE)) {

                    String android_id = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    String deviceId = new String(Hex.encodeHex(DigestUtils.md5(android_id)));

                    adRequest = new AdRequest.Builder()
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .addTestDevice(deviceId)
                            .build();

                }
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(mFirebaseRemoteConfig.getPostLearningAdId());

                // The ad is loaded now, so it may be ready by the time showInterstitial runs when
                // the user leaves.
                mInterstitialAd.loadAd(adRequest);
            }
        }

    }

    /**
     * Finishes the activity either after the ad is closed, or at once when no ad was created or it
     * has not finished loading. The close listener is attached just before show, so finish waits
     * for the user to dismiss the ad.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
            mInterstitialAd.show();

        } else {
            finish();
        }
    }

    /**
     * Both pages get JavaScript plus two bridges: the serializable BYJavaScriptInterface, and this
     * activity under the name "CurrentActivity", which exposes changeTextSize and saveTextSize.
     * Only the question page calls the page function fitText after every load; the answer page
     * gets fitText from onShowAnswerAnimationEnd.
     */
    private void configureWebViews() {
        webViewQuestion = findViewById(R.id.learning_question_webview);
        webViewQuestion.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webViewQuestion.getSettings().setJavaScriptEnabled(true);
        webViewQuestion.addJavascriptInterface(javaScriptInterface,
                JAVASCRIPT_INTERFACE);
        webViewQuestion.addJavascriptInterface(BYLearningActivity.this, "CurrentActivity");
        webViewQuestion.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.loadUrl("javascript:fitText()");
            }
        });
        // Outside release mode, page console output and alerts are routed to the debug log.
        if (!MeltaVex2.RELEASE_MODE) {
            webViewQuestion.setWebChromeClient(createDebugWebChromeClient());
        }
        webViewAnswer = findViewById(R.id.learning_answer_webview);
        webViewAnswer.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webViewAnswer.getSettings().setJavaScriptEnabled(true);
        webViewAnswer.addJavascriptInterface(javaScriptInterface,
                JAVASCRIPT_INTERFACE);
        webViewAnswer.addJavascriptInterface(BYLearningActivity.this, "CurrentActivity");
        if (!MeltaVex2.RELEASE_MODE) {
            webViewAnswer.setWebChromeClient(createDebugWebChromeClient());
        }

        vocabInputView = findViewById(R.id.learning_vocab_input_view);

        learningSendImageButton = findViewById(R.id.learning_vocab_submit_button);
        learningSendImageButton.setOnClickListener(this);
        vocabEditText = findViewById(R.id.learning_vocab_edit_text);
        // The keyboard's Done action submits the typed answer exactly like the answer button and
        // consumes the event; any other action is passed on.
        vocabEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onClickAnswer();
                return true;
            }
            return false;
        });

        // When a vocabulary card was restored from the Bundle, the typing row is shown in place of
        // the button row.
        if (filecard != null && filecard.isVocabCard()) {
            vocabInputView.setVisibility(View.VISIBLE);
            buttonRowViewFlipper.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Logs console messages with their source line and file, and returns true so they count as
     * handled. Alerts are logged and then passed to the default handling.
     */
    private WebChromeClient createDebugWebChromeClient() {
        return new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                BYLogger.log(getClass().getName(),
                        BYLogSettings.Module.UI,
                        BYLogSettings.Level.d,
                        "console: " + cmsg.message() + " -- From line "
                                + cmsg.lineNumber() + " of "
                                + cmsg.sourceId());
                return true;
            }

            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {

                BYLogger.log(getClass().getName(), BYLogSettings.Module.UI,
                        BYLogSettings.Level.d, "jsAlert: " + message + " -- URL " + url);
                return super.onJsAlert(view, url, message, result);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        BYLogger.log("BYLearnController", BYLogSettings.Module.LEARNMETHOD,
                BYLogSettings.Level.i, "BYLearningActivity onCreateOptionsMenu");

        getMenuInflater().inflate(R.menu.menu_learning, menu);
        this.twistedMenuItem = menu.findItem(R.id.menu_learning_twisted);
        this.menu = menu;
        updateTwistedMenuItem();
        switchFavouriteButtonVisibility();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The twist item is shown only for a text card, when twisting is built in and before the
     * answer is shown. The icon shows the current direction: twisted_1 when twistCards is false,
     * twisted_2 when it is true.
     */
    private void updateTwistedMenuItem() {
        if (this.filecard instanceof BYFilecardText && BuildConfig.ENABLE_TWIST_CARDS && !alreadyAnswered) {
            twistedMenuItem.setVisible(true);
            Drawable drawableTwisted;
            if (!twistCards) {
                drawableTwisted = ContextCompat.getDrawable(this,
                        R.drawable.ic_question_answer_twisted_1);
                BYViewUtil.tintItemIcon(this, drawableTwisted, R.color.ActionBarItemColor);
                twistedMenuItem.setIcon(R.drawable.ic_question_answer_twisted_1);
            } else {
                drawableTwisted = ContextCompat.getDrawable(this,
                        R.drawable.ic_question_answer_twisted_2);
                BYViewUtil.tintItemIcon(this, drawableTwisted, R.color.ActionBarItemColor);
                twistedMenuItem.setIcon(R.drawable.ic_question_answer_twisted_2);
            }
        } else {
            twistedMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favourite:
                favouriteFilecard();
                break;
            case R.id.action_text_size:
                webViewQuestion.post(() -> webViewQuestion.loadUrl("javascript:openTextScale();"));
                webViewAnswer.post(() -> webViewAnswer.loadUrl("javascript:openTextScale();"));
                break;
            case R.id.menu_learning_statistics:
                showOnlineStatistics();
                break;
            case R.id.menu_learning_twisted:
                changeTwistedState();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @JavascriptInterface
    public void changeTextSize(int currentTextSize) {
        webViewAnswer.post(new Runnable() {
            @Override
            public void run() {
                webViewAnswer.getSettings().setTextZoom(currentTextSize);
            }
        });

        webViewQuestion.post(new Runnable() {
            @Override
            public void run() {
                webViewQuestion.getSettings().setTextZoom(currentTextSize);
            }
        });
    }

    @JavascriptInterface
    public void saveTextSize(int currentTextSize) {
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
        sharedPreferencesUtil.setFilecardZoom(currentTextSize);
    }

    // Wird aufgerufen, wenn das Lernen beendet wird.
    public void learningStopped() {
        // Reached from the back button. It pauses audio and saves history. In exam mode it then
        // asks for confirmation of the abort; otherwise it shows the dismissing statistics dialog,
        // where 0 selects its default title.
        BYLearnController learnController = BYLearnController.getInstance();

        BYWebView.pauseAudio(webViewQuestion);
        BYWebView.pauseAudio(webViewAnswer);

        if (learnController != null) {
            learnController.saveHistory();
        }
        if (learnController.isExamMode()) {
            BYDialogCreator.getInstance(this).createConfirmAbortOfExam(ACTION_ACCEPT_ABORT);
        } else {
            showOnlineStatisticsAndDismiss(0);
        }
    }

    /**
     * Toggles the favourite flag on the card object, stores it for the card id, refreshes the
     * statistics overview table and then updates the star icon.
     */
    private void favouriteFilecard() {
        if (filecard == null) {
            return;
        }

        filecard.setFavourite(!filecard.isFavourite());

        MeltaVex2.dataManager().getFilecardUserDataDAO()
                .favouriteFilecard(filecard.getFilecardId(), filecard.isFavourite());

        MeltaVex2.dataManager().getStatisticsOverviewDAO().updateStatisticsOverviewTable();

        switchFavouriteButtonVisibility();
    }

    /**
     * The icon follows the favourite flag stored for the card id, not the in-memory one. The
     * method does nothing before the menu exists or while there is no card.
     */
    public void switchFavouriteButtonVisibility() {
        if (menu == null || filecard == null) {
            return;
        }

        boolean filecardIsFavourite = MeltaVex2.dataManager().
                getFilecardUserDataDAO().
                loadFavouriteByCardId(filecard.getFilecardId());


        int drawableId = filecardIsFavourite ? R.drawable.ic_action_star_filled : R.drawable.ic_action_star;

        MenuItem favouriteItem = menu.findItem(R.id.action_favourite);
        favouriteItem.setIcon(ContextCompat.getDrawable(this, drawableId));
    }

    public void onDestroy() {
        // Saves the learning history once more and clears the controller's exam history when the
        // screen is destroyed.
        super.onDestroy();
        BYLearnController.getInstance().saveHistory();
        BYLearnController.getInstance().setExamLearnHistory(null);
    }

    // reagiere auf switch input ansicht button
    public void onClickSwitchInputMethod(View view) {
        // For a vocabulary card in typing mode, it drops focus, closes the keyboard and swaps the
        // typing row for the button row. For every card it then shows the question buttons with
        // animation.
        SharedPreferencesUtil vocabUtil = new SharedPreferencesUtil(this);

        if (filecard.isVocabCard() && vocabUtil.isVocabInputMode()) {
            vocabEditText.clearFocus();
            closeKeyboard();
            vocabInputView.setVisibility(View.GONE);
            buttonRowViewFlipper.setVisibility(View.VISIBLE);
        }

        buttonRowViewFlipper.showQuestionButtons(true, filecard, showAlwaysCrib);

    }

    // reagiere auf question button
    public void onClickAnswer() {
        // Hides the keyboard and stamps the answer time before looking at the card. Then it
        // branches by card type: multiple choice is judged and marked here, cloze asks the page
        // for its inputs, and a typed vocabulary answer is diffed. Text and multiple-choice cards
        // then show their answer; the known and not known buttons grade text cards later.
        InputMethodManager inputMethodManager;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        BYLearnController.getInstance().getAnswerStatistics()
                .setAnswerTime(System.currentTimeMillis());

        if (filecard == null) {
            return;
        } else if (filecard instanceof BYFilecardMultipleChoice) {

            // The bridge holds the boxes ticked in the page, and the controller compares them with
            // the card's correct choices.
            boolean[] rightAnswered = javaScriptInterface
                    .getSelections();
            boolean correctAnswer = BYLearnController.getInstance()
                    .compareMultipleChoiceResult(rightAnswered);
            try {
                BYLearnController.getInstance().markCurrentFilecard(correctAnswer);
                // Each successful mark increments the change counter in the shared preferences. A
                // failure is logged and opens a bug report dialog instead of crashing.
                new SharedPreferencesUtil(getApplicationContext()).increaseChangedCounter();
            } catch (Exception e) {
                BYLogger.log(
                        "BYLearningActivity:onClickAnswer learnController.markCurrentFilecard(rightAnswered);",
                        BYLogSettings.Module.UI, BYLogSettings.Level.e,
                        ExceptionUtils.getStackTrace(e));
                BYDialogCreator.getInstance(this).createUnexpectedExceptionBugReport();
            }
        } else if (filecard instanceof BYFilecardCloze) {
            // For a cloze card the answer is not shown here; the page's getInputValues script runs
            // to collect the typed gaps.
            webViewQuestion.loadUrl("javascript:getInputValues()");
        } else if (filecard.isVocabCard()) {
            // Hole Input
            String input = vocabEditText.getText().toString().trim();
            boolean hasInput = !input.equals("");
            SharedPreferencesUtil vocabUtil = new SharedPreferencesUtil(this);

            // The typing mode is remembered as whether anything was typed. With empty input the
            // plain answer is shown, and onClickContinue will not mark the card, leaving the
            // verdict to the answer buttons.
            vocabUtil.setVocabInputMode(hasInput);
            if (!hasInput) {
                showAnswer(this.filecard, true);

                return;
            }

            String currentAnswer;
            // When twisted, the expected text comes from the question side. Only the text of
            // span.vocab elements counts, so surrounding markup does not raise the error count.
            currentAnswer = twistCards ? this.filecard.getQuestion() : ((BYFilecardText) this.filecard).getAnswer();
            currentAnswer = parseAnswerVocab(currentAnswer);

            diff_match_patch diff_match_patch = new diff_match_patch();
            String htmlDiff;
            LinkedList<diff_match_patch.Diff> diffs;
            // The input is text1 and the answer is text2, so deletions are the user's extra
            // characters and insertions are the missing ones. For input "hause" against "house", a
            // deletion of "a" paired with an insertion of "o" gives a Levenshtein count of 1.
            diffs = diff_match_patch.diff_main(input, currentAnswer);
            // Levenshtein = errorCount
            mErrorCount = diff_match_patch.diff_levenshtein(diffs);

            htmlDiff = diff_match_patch.diff_prettyHtml(diffs);

            htmlDiff = getDiffWithUnderline(htmlDiff);

            // jetzt sehen, ob richtig oder falsch
            showVocabAnswer(this.filecard, true, mErrorCount, htmlDiff, input);
        }

        // Cloze and vocabulary cards have already chosen their own answer display above; only
        // multiple-choice and text cards reach this general showAnswer.
        if (!(this.filecard instanceof BYFilecardCloze) && !this.filecard.isVocabCard()) {
            // BYFilecardMultipleChoice
            // BYFilecardText
            showAnswer(this.filecard, true);
        }
    }

    /**
     * Makes differences that hold only spaces, or that start or end with one, visible as
     * underscores. jsoup's text() trims whitespace, so a deletion of " " reads as empty and
     * becomes "_", and an insertion " a" becomes "_a". Pretty printing is off so that no line
     * breaks or indentation are added to the markup shown in the page, and the full parsed
     * document is returned.
     */
    private String getDiffWithUnderline(String diffHtml) {
        Document diffDocument = Jsoup.parse(diffHtml);
        Elements insDelElements = diffDocument.select("del,ins");
        for (Element insDelElement : insDelElements) {
            if (insDelElement.text().equals("")) {
                insDelElement.text("_");
                continue;
            }
            if (insDelElement.textNodes().get(0).toString().startsWith(" ")) {
                insDelElement.text("_" + insDelElement.text());
            } else if (insDelElement.textNodes().get(0).toString().endsWith(" ")) {
                insDelElement.text(insDelElement.text() + "_");
            }
        }
        diffDocument.outputSettings().prettyPrint(false);
        return diffDocument.html();
    }

    /**
     * Returns the own text of the last span.vocab element; text in child elements is left out. The
     * result is "" when there is no such span. For example, a span holding "house" followed by a
     * nested tag yields "house".
     */
    public String parseAnswerVocab(String answer) {
        Document document = Jsoup.parse(answer);
        Elements elements = document.select("span.vocab");
        String vocabText = "";
        for (Element element : elements) {
            vocabText = element.ownText();
        }
        return vocabText;
    }

    /**
     * Shows the current card's answer with animation without marking it.
     */
    public void showAnswerVocab() {
        showAnswer(this.filecard, true);
    }

    public void showAnswerCloze() {
        // The answer is shown first and the card is then marked from the bridge's cloze result.
        // The change counter rises only when marking succeeds.
        showAnswer(this.filecard, true);
        try {
            BYLearnController.getInstance().markCurrentFilecard(javaScriptInterface.isClozeCorrect());
            new SharedPreferencesUtil(getApplicationContext()).increaseChangedCounter();
        } catch (Exception e) {
            BYLogger.log(
                    "BYLearningActivity:onClickAnswer learnController.markCurrentFilecard(rightAnswered);",
                    BYLogSettings.Module.UI, BYLogSettings.Level.e,
                    ExceptionUtils.getStackTrace(e));
            BYDialogCreator.getInstance(this).createUnexpectedExceptionBugReport();
        }
    }

    // Wenn der Bildschirm einen Reset bekommt (z.B. Dreh Events), um den
    // Zusatand wiederherstellen zu koennen wird diese Methode aufgerufen und
    // somit der Inhalt gespeichert.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The two flags are stored as boxed Booleans through putSerializable, and the getBoolean
        // calls in onCreate read them back.
        super.onSaveInstanceState(outState);

        outState.putSerializable(JAVASCRIPT_INTERFACE, javaScriptInterface);
        outState.putSerializable(FILECARD, filecard);
        outState.putSerializable(SHOWED_ANSWER, showsAnswer);
        outState.putSerializable(SHOWED_CRIB, showsCrib);
    }

    public void onClickCrib(View view) {
        showCrib(filecard);
    }

    /**
     * Opens the crib dialog for the given card; the dialog keeps a reference to this activity.
     */
    public void showCrib(BYFilecard filecard) {
        BYCribDialog cribDialog = new BYCribDialog();
        cribDialog.setActivity(this);
        cribDialog.setFilecard(filecard);
        cribDialog.show(getSupportFragmentManager(), "cribDialog");
    }

    public void onClickContinue(View view) {
        // For a typed vocabulary answer, the card is marked known only when mErrorCount is 0: one
        // wrong letter marks it not known. Then the next card is shown, and the twist item is
        // refreshed for it.
        SharedPreferencesUtil vocabUtil = new SharedPreferencesUtil(this);

        if (filecard != null && filecard.isVocabCard() && vocabUtil.isVocabInputMode()) {
            try {
                BYLearnController.getInstance().markCurrentFilecard(mErrorCount == 0);
                new SharedPreferencesUtil(getApplicationContext()).increaseChangedCounter();
            } catch (Exception e) {
                BYLogger.log(
                        "BYLearningActivity:onClickAnswer learnController.markCurrentFilecard(rightAnswered);",
                        BYLogSettings.Module.UI, BYLogSettings.Level.e,
                        ExceptionUtils.getStackTrace(e));
                BYDialogCreator.getInstance(this).createUnexpectedExceptionBugReport();
            }
        }

        showNextQuestion();
        updateTwistedMenuItem();
    }

    public void onClickStillInCorrect(View view) {
        // Only the button whose label equals the still_correct string marks the card known, and
        // this path does not raise the change counter. Either way the next card follows.
        Button button = (Button) view;
        if (button.getText().equals(getString(R.string.still_correct))) {
            try {
                BYLearnController.getInstance().markCurrentFilecard(true);
            } catch (Exception e) {
                BYLogger.log(
                        "BYLearningActivity:onClickKnown learnController.markCurrentFilecard(true);",
                        BYLogSettings.Module.UI, BYLogSettings.Level.e,
                        ExceptionUtils.getStackTrace(e));
                BYDialogCreator.getInstance(this).createUnexpectedExceptionBugReport();
            }
        }


        showNextQuestion();
        updateTwistedMenuItem();

    }

    public void onClickKnown(View view) {
        // Marks the card known and moves on. The twist item is updated after showNextQuestion
        // because the new card reset alreadyAnswered.
        try {
            BYLearnController.getInstance().markCurrentFilecard(true);
            new SharedPreferencesUtil(getApplicationContext()).increaseChangedCounter();
        } catch (Exception e) {
            BYLogger.log("BYLearningActivity:onClickKnown learnController.markCurrentFilecard(true);",
                    BYLogSettings.Module.UI, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
            BYDialogCreator.getInstance(this).createUnexpectedExceptionBugReport();
        }
        showNextQuestion();
        updateTwistedMenuItem();
    }

    public void onClickNotKnown(View view) {
        // Same flow as onClickKnown, with the card marked not known.
        try {
            BYLearnController.getInstance().markCurrentFilecard(false);
            new SharedPreferencesUtil(getApplicationContext()).increaseChangedCounter();
        } catch (Exception e) {
            BYLogger.log(
                    "BYLearningActivity:onClickNotKnown learnController.markCurrentFilecard(false);",
                    BYLogSettings.Module.UI, BYLogSettings.Level.e,
                    ExceptionUtils.getStackTrace(e));
            BYDialogCreator.getInstance(this).createUnexpectedExceptionBugReport();
        }
        showNextQuestion();
        updateTwistedMenuItem();
    }

    /**
     * Sets the answer flags before updateTwistedMenuItem so that the twist item hides. It blanks
     * the answer page before the flip, so the previous card's answer is not seen during the
     * animation. markAsKnown is passed on to the button row for the answer buttons.
     */
    private void initShowAnswer(boolean animation, boolean markAsKnown) {
        showsAnswer = true;
        alreadyAnswered = true;
        updateTwistedMenuItem();

        webViewAnswer.loadData(EMPTY_STRING, "text/html", "UTF-8");
        filecardViewSwitcher.showAnswerView(animation);

        webViewQuestion.setVisibility(View.VISIBLE);
        vocabInputView.setVisibility(View.GONE);

        buttonRowViewFlipper.showAnswerButtons(animation, filecard, markAsKnown);
        buttonRowViewFlipper.setVisibility(View.VISIBLE);
    }

    public void showAnswer(BYFilecard currentFilecard, boolean animation) {

        BYWebView.pauseAudio(webViewQuestion);
        initShowAnswer(animation, true);

        loadAnswer(currentFilecard);
    }

    public void showVocabAnswer(BYFilecard currentFilecard, boolean animation, int errorCount, String htmlDiff, String vocabInput) {
        // markAsKnown is true only without typing errors: an errorCount of 0 gives true and an
        // errorCount of 2 gives false.
        BYWebView.pauseAudio(webViewQuestion);
        initShowAnswer(animation, errorCount < 1);
        loadVocabAnswer(currentFilecard, errorCount, htmlDiff, vocabInput);
    }

    /**
     * Blanks and reloads the question page, shows the question buttons, shows the typing row for
     * vocabulary cards or the buttons otherwise, and flips back to the question side.
     */
    public void showQuestion(BYFilecard currentFilecard, boolean animation) {
        BYWebView.pauseAudio(webViewAnswer);

        SharedPreferencesUtil vocabUtil =  new SharedPreferencesUtil(this);

        webViewQuestion.loadData(EMPTY_STRING, "text/html", "UTF-8");
        loadQuestion(currentFilecard);

        buttonRowViewFlipper.showQuestionButtons(animation, currentFilecard, showAlwaysCrib);

        if (currentFilecard.isVocabCard()) {
            showVocabInputControls();
        } else {
            showTextcardControls();
        }

        filecardViewSwitcher.showQuestionView(animation);
    }

    /**
     * INVISIBLE keeps the button row's space in the layout, and the typed text from the last card
     * is cleared.
     */
    private void showVocabInputControls() {
        vocabInputView.setVisibility(View.VISIBLE);
        buttonRowViewFlipper.setVisibility(View.INVISIBLE);
        vocabEditText.setText("");
    }

    private void showTextcardControls() {
        buttonRowViewFlipper.setVisibility(View.VISIBLE);
        vocabInputView.setVisibility(View.GONE);
    }

    // Zeigt den naechsten Lernkarteikarten Inhalt an.
    // Frage bis Antwort
    public void showNextQuestion() {
        // The survey starts only when every condition holds: it is built in, no survey is pending,
        // the user is not anonymous, the stored total usage is at least 7,200,000 ms (two hours),
        // this session has passed RATING_TIME, and "later" was not chosen.
        SharedPreferences sharedPreferences = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, MODE_PRIVATE);
        long sessionFullDuration = sharedPreferences.getLong(
                "fullUsageTime", 0);

        if (Boolean.TRUE.equals(BuildConfig.ENABLE_USER_SURVEY) &&
                !BYSurveyHelperClass.getHasSurvey() &&
                !MeltaVex2.dataManager().getUserDAO().loadUser().isAnonymous() &&
                sessionFullDuration >= 1000 * 60 * 60 * 2 && // ab zwei Stunden Gesamtnutzung
                BYLearnController.getInstance().getSession().getDuration() >= RATING_TIME &&
                !BYSurveyHelperClass.isLaterClickedOnSurvey()) {
            startUserSurvey();
        }

        // A null card leaves the screen as it is and only clears the filecard field; the
        // controller signals the end of the session through its messages.
        BYFilecard filecard = BYLearnController.getInstance().nextFilecard();

        this.filecard = filecard;

        if (this.filecard != null) {
            showsAnswer = false;
            showsCrib = false;
            alreadyAnswered = false;
            if (filecard instanceof BYFilecardMultipleChoice) {
                // The bridge's selection array is sized to the card's number of choices, so
                // onClickAnswer compares arrays of matching length.
                javaScriptInterface
                        .setNumberOfChoices(
                                ((BYFilecardMultipleChoice) this.filecard).getChoices().size());
            }
            // Once the session has passed RATING_TIME, the rating prompt is checked for every new
            // card, and it appears again until the app is stored as rated or RATE_LATER is chosen.
            if (BYLearnController.getInstance().getSession().getDuration() > RATING_TIME) {
                rateApp();
            }
            showQuestion(this.filecard, animationActivated);
            switchFavouriteButtonVisibility();
        }
    }

    /**
     * Shows the rating dialog unless the preference "app_rated_on_store" is set or the user chose
     * to rate later in this instance.
     */
    private void rateApp() {
        SharedPreferences sharedPreferences = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, MODE_PRIVATE);
        boolean rated = sharedPreferences.getBoolean("app_rated_on_store", false);
        if (!rated && !rateLater) {
            BYDialogCreator.getInstance(this).createRateDialog();
        }
    }

    /**
     * Shows live statistics for the running session from the menu or a controller message, without
     * ending anything.
     */
    public void showOnlineStatistics() {
        final BYOnlineStatisticsDialog onlineStatisticsDialog = BYOnlineStatisticsDialog
                .newInstance(true, false);
        onlineStatisticsDialog.setSession(BYLearnController.getInstance().getSession());
        onlineStatisticsDialog.show(getSupportFragmentManager(), "onlineStatisticsDialog");
    }

    /**
     * A positive title is used as a string resource id for the dialog title; 0 keeps the default.
     * Without session voting, the dialog also gets a positive button.
     */
    public void showOnlineStatisticsAndDismiss(int title) {
        final BYOnlineStatisticsDialog statisticsDialog;

        if (title > 0) {
            statisticsDialog = BYOnlineStatisticsDialog.newInstance(false, true, title);
        } else {
            statisticsDialog = BYOnlineStatisticsDialog.newInstance(false, true);
        }

        statisticsDialog.setSession(BYLearnController.getInstance().getSession());
        if (!BuildConfig.ENABLE_SESSION_VOTING) {
            statisticsDialog.setPositiveButton(true);
        }
        statisticsDialog.setIsUpdating(false);
        statisticsDialog.show(this.getSupportFragmentManager(), "onlineStatisticsDialogDismiss");
    }

    public void showOnlineStatisticsAndEndExam() {
        // "Only wrong" is offered only when the session has wrong answers: a session with 0 wrong
        // answers gets just the repeat-all and end buttons. Each button returns its action name to
        // onButtonClick.
        final BYOnlineStatisticsDialog statisticsDialog = BYOnlineStatisticsDialog.newInstance(false, false);
        BYLearnSession session = BYLearnController.getInstance().getSession();
        statisticsDialog.setSession(session);
        if (session.getWrongAnsweredCount() > 0) {
            statisticsDialog.setPositiveButton(getString(R.string.learning_exam_unfinished_only_wrong), ACTION_REPEAT_ONLY_NOT_KNOWN);
        }
        statisticsDialog.setNeutralButton(getString(R.string.learning_exam_unfinished_all), ACTION_REPEAT_ALL);
        statisticsDialog.setNegativeButton(getString(R.string.learning_exam_unfinished_end), ACTION_LEAVE);
        statisticsDialog.setIsUpdating(false);
        statisticsDialog.setShowRepeatText(true);
        statisticsDialog.show(this.getSupportFragmentManager(), "onlineStatisticsDialogExamFinished");
    }

    public void showRepeatDialogAndEndExam() {
        // Offers the same three exam-end choices as a plain alert dialog with a negative mood,
        // under the same fragment tag.
        final BYAlertDialog repeatExamDialog = new BYAlertDialog();
        repeatExamDialog.setTitle(getString(R.string.learning_exam_finished_short), BYAlertDialog.MOOD_NEGATIVE);
        repeatExamDialog.setMessage(getString(R.string.repeat));
        BYLearnSession session = BYLearnController.getInstance().getSession();

        if (session.getWrongAnsweredCount() > 0) {
            repeatExamDialog.setPositiveButton(getString(R.string.learning_exam_unfinished_only_wrong), ACTION_REPEAT_ONLY_NOT_KNOWN);
        }
        repeatExamDialog.setNeutralButton(getString(R.string.learning_exam_unfinished_all), ACTION_REPEAT_ALL);
        repeatExamDialog.setNegativeButton(getString(R.string.learning_exam_unfinished_end), ACTION_LEAVE);

        repeatExamDialog.show(this.getSupportFragmentManager(), "onlineStatisticsDialogExamFinished");
    }

    void showStatisticAndVoting() {
        // The repeat text is shown only in long-term-memory mode.
        final BYOnlineStatisticsDialog statisticsDialog = BYOnlineStatisticsDialog.newInstance(false, true);
        statisticsDialog.setSession(BYLearnController.getInstance().getSession());
        statisticsDialog.setIsUpdating(false);
        statisticsDialog.setShowRepeatText(false);
        if (BYLearnController.getInstance().isLongTermMemoryMode()) {
            statisticsDialog.setShowRepeatText(true);
        }
        statisticsDialog.show(this.getSupportFragmentManager(), "onlineStatisticsDialogExamFinished");
    }

    // Rotates the card, if possible
    public void changeTwistedState() {
        // Only text cards can be twisted. The flag flips and the question page is rebuilt with
        // animation, so the old answer side now appears as the question.
        if (!(this.filecard instanceof BYFilecardText)) {
            return;
        }

        twistCards = !twistCards;
        updateTwistedMenuItem();
        showQuestion(filecard, true);

    }

    public void loadContent(BYFilecard filecard, BYHTMLBuilderFilecard builderFilecard) {
        // The question builder type sends content to the question page, and every other builder
        // goes to the answer page; the crib is appended first when it is always shown.
        WebView webView;
        if (builderFilecard instanceof BYHTMLBuilderFilecardQuestion) {
            webView = webViewQuestion;
        } else {
            webView = webViewAnswer;
        }
        showCribInCaseOfShowAlwaysCribIsActivated(builderFilecard);
        BYWebViewActivity.loadContentToWebview(webView, filecard, builderFilecard, "learn");
    }

    public void loadAnswer(BYFilecard filecard) {
        // For a twisted text card the answer page uses the question builder, mirroring
        // loadQuestion. A vocabulary card reuses the vocabulary question builder with the opposite
        // twist flag, so the answer page shows the other direction.
        BYHTMLBuilderFilecard htmlBuilder;

        if (filecard.isVocabCard()) {
            htmlBuilder = new BYHTMLBuilderVocabQuestion(this, javaScriptInterface, !twistCards);
        } else if (filecard instanceof BYFilecardText && twistCards) {
            // Diesen HTMLBuilder benutzen, da gedreht werden soll
            htmlBuilder = new BYHTMLBuilderFilecardQuestion(this, javaScriptInterface);
        } else {
            htmlBuilder = new BYHTMLBuilderFilecardAnswer(this, javaScriptInterface);
        }
        showCribInCaseOfShowAlwaysCribIsActivated(htmlBuilder);
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
        webViewAnswer.getSettings().setTextZoom(sharedPreferencesUtil.getFilecardZoom());
        BYWebViewActivity.loadContentToWebview(webViewAnswer, filecard, htmlBuilder, "learn");
    }

    public void loadVocabAnswer(BYFilecard filecard, int errorCount, String htmlDiff, String vocabInput) {
        // A perfect typed answer uses the correct-answer builder with the inverted twist flag.
        // Otherwise the diff builder gets the error count, the underlined diff HTML and the raw
        // input.
        BYHTMLBuilderFilecard htmlBuilder;
        if (errorCount == 0) {
            htmlBuilder = new BYHTMLBuilderVocabCorrectAnswer(this, javaScriptInterface, !twistCards);
        } else {
            htmlBuilder = new BYHTMLBuilderVocabDiffAnswer(this, javaScriptInterface, twistCards, errorCount, htmlDiff, vocabInput);
        }
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
        webViewAnswer.getSettings().setTextZoom(sharedPreferencesUtil.getFilecardZoom());
        BYWebViewActivity.loadContentToWebview(webViewAnswer, filecard, htmlBuilder, "learn vocab");
    }

    public void loadQuestion(BYFilecard filecard) {
        // Vocabulary cards render through their own builder, which follows twistCards. A twisted
        // text card shows its answer side as the question.
        BYHTMLBuilderFilecard htmlBuilder;
        if (filecard.isVocabCard()) {
            htmlBuilder = new BYHTMLBuilderVocabQuestion(this, javaScriptInterface, twistCards);
        } else if (filecard instanceof BYFilecardText && twistCards) {
            // Diesen HTMLBuilder benutzen, da gedreht werden soll
            htmlBuilder = new BYHTMLBuilderFilecardAnswer(this, javaScriptInterface);
        } else {
            htmlBuilder = new BYHTMLBuilderFilecardQuestion(this, javaScriptInterface);
        }
        showCribInCaseOfShowAlwaysCribIsActivated(htmlBuilder);
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
        webViewQuestion.getSettings().setTextZoom(sharedPreferencesUtil.getFilecardZoom());
        BYWebViewActivity.loadContentToWebview(webViewQuestion, filecard, htmlBuilder, "learn");
    }

    public void showCribInCaseOfShowAlwaysCribIsActivated(BYHTMLBuilderFilecard builderFilecard) {
        // The crib HTML comes from the filecard field, not from the card the builder renders, and
        // it is added only while always showing the crib is switched on.
        if (showAlwaysCrib) {
            BYHTMLBuilderFilecardCrib cribBuilder = new BYHTMLBuilderFilecardCrib(this);
            String cribHTML = cribBuilder.addCribIfAvailable(filecard);
            builderFilecard.setAdditionalBodyContent(cribHTML);
        }
    }

    public void didFinishLearning() {
        // Blanks both pages when learning finishes.
        webViewQuestion.loadData(EMPTY_STRING, "text/html", "UTF-8");
        webViewAnswer.loadData(EMPTY_STRING, "text/html", "UTF-8");
    }

    public void showKeyboard() {
        // Requests the soft keyboard for the vocabulary input field.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(vocabEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void closeKeyboard() {
        // Hides the soft keyboard using the vocabulary field's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(vocabEditText.getWindowToken(), 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        learningStopped();
    }

    @Override
    public void onButtonClick(String dialogName) {
        if (dialogName.equals(NO_FEEDBACK)) {
            setAppRatedPreference(true);
        } else if (dialogName.equals(NEGATIVE_FEEDBACK)) {
            BYDialogCreator.getInstance(this).createGiveAppFeedbackDialog();
        }
        if (dialogName.equals(SEND_FEEDBACK)) {
            setAppRatedPreference(true);
            // Opens a mail chooser with the support address and subject taken from resources.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.rating_feedback_support_email)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.rating_feedback_title));
            startActivity(Intent.createChooser(intent, ""));
        }
        if (dialogName.equals(POSITIVE_FEEDBACK)) {
            setAppRatedPreference(true);
            // Opens the app's store listing.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(BYRegistrationService.APPSTORE_LINK));
            startActivity(i);
        }
        if (dialogName.equals(OPEN_FEEDBACK_DIALOG)) {
            BYDialogCreator.getInstance(this).createDoYouLikeOurAppDialog();
        }
        if (dialogName.equals(RATE_LATER)) {
            rateLater = true;
        }
        if (dialogName.equals(ACTION_ACCEPT_ABORT)) {
            if (BuildConfig.ENABLE_SESSION_VOTING) {
                showStatisticAndVoting();
            } else {
                showOnlineStatisticsAndEndExam();
            }
        }
        if (dialogName.equals(ACTION_LEAVE)) {
            // Ends learning in the controller, optionally opens the home screen, then leaves
            // through showInterstitial, which finishes this activity.
            BYLearnController.getInstance().endLearning();
            if (homeButtonPressed) {
                homeButtonPressed = false;
                Intent intent;
                if (BuildConfig.PIE_CHART_HOME_SCREEN) {
                    intent = new Intent(this, BYHomePieChartActivity.class);
                } else {
                    intent = new Intent(this, BYHomeActivity.class);
                }
                startActivity(intent);
            }
            showInterstitial();
        }
        if (dialogName.equals(ACTION_REPEAT_ONLY_NOT_KNOWN)) {
            // Repeating only the wrong cards is a message to the engine receiver, while repeating
            // all below restarts through the controller receiver; the next card is fetched right
            // after either one.
            BYLearnController.getInstance().sendMessage(new BYMessage(BYLearnController.RECEIVER_ENGINE, BYLearnController.MSG_REPEAT_WRONG_ANSWERED));
            showNextQuestion();
            updateTwistedMenuItem();
        }
        if (dialogName.equals(ACTION_REPEAT_ALL)) {
            BYLearnController.getInstance().sendMessage(new BYMessage(BYLearnController.RECEIVER_CONTROLLER, BYLearnController.MSG_RESTART));
            showNextQuestion();
            updateTwistedMenuItem();
        }
    }

    /**
     * Writes the flag that rateApp checks. apply stores it in the background without blocking the
     * UI.
     */
    private void setAppRatedPreference(boolean value) {
        final SharedPreferences sharedPref = MeltaVex2.applicationContext.getSharedPreferences(
                MeltaVex2.packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("app_rated_on_store", value);
        editor.apply();
    }

    @Override
    public void onShowQuestionAnimationEnd() {
        webViewQuestion.loadUrl("javascript:fitText()");
    }

    @Override
    public void onShowAnswerAnimationEnd() {
        webViewAnswer.loadUrl("javascript:fitText()");
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // The vocabulary submit button and the answer button both lead to onClickAnswer; other ids
        // are ignored.
        switch (view.getId()) {
            case R.id.learning_vocab_submit_button:
            case R.id.learning_answer_button:
                onClickAnswer();
                break;
            default:
                break;
        }
    }

    void startUserSurvey() {
        // Opens the survey screen on top of the learning screen.
        Intent intent = new Intent(this, BYSurveyMainActivity.class);
        startActivity(intent);
    }
}

/*
 * Runs the app's cloud work on the single IntentService worker thread: a full two-way sync, a
 * media sync for a game lobby, login by username and password or by a stored cookie, and aborting
 * a sync. Static helpers build an Intent carrying an int command and start the service, and
 * onHandleIntent switches on that command. With in-app purchases enabled, CMD_START_SYNC first
 * queries the billing client, whose callbacks re-send CMD_START_SYNC_REAL to run synchronize. A
 * sync logs in, runs every synchronizer's download, self-repairs, then runs every uploader.
 * Progress goes to shared preferences and out as local broadcasts, and static flags plus
 * listOfConnectors are shared with code on other threads.
 */
package com.meltavex.meltavex2.cloud;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.authorization.PreCallServiceCheck;
import com.meltavex.meltavex2.cloud.sync.BYAbstractSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYAbstractUploader;
import com.meltavex.meltavex2.cloud.sync.BYAnswerStatisticsDetailsUploader;
import com.meltavex.meltavex2.cloud.sync.BYAnswerStatisticsUploader;
import com.meltavex.meltavex2.cloud.sync.BYCategoriesUploader;
import com.meltavex.meltavex2.cloud.sync.BYCategorySynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYDeleteUploader;
import com.meltavex.meltavex2.cloud.sync.BYFilecardLearnMethodSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYFilecardLearnMethodUploader;
import com.meltavex.meltavex2.cloud.sync.BYFilecardStatisticsSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYFilecardStatisticsUploader;
import com.meltavex.meltavex2.cloud.sync.BYFilecardSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYFilecardUserDataSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYFilecardUserDataUploader;
import com.meltavex.meltavex2.cloud.sync.BYFilecardsUploader;
import com.meltavex.meltavex2.cloud.sync.BYGlossarySynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYLearnHistorySynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYLearnHistoryUploader;
import com.meltavex.meltavex2.cloud.sync.BYLearnSelectionSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYLearnSelectionUploader;
import com.meltavex.meltavex2.cloud.sync.BYLearnSessionStatisticUploader;
import com.meltavex.meltavex2.cloud.sync.BYLessonSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYLessonsUploader;
import com.meltavex.meltavex2.cloud.sync.BYMediaGameSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYMediaSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYMediaUploader;
import com.meltavex.meltavex2.cloud.sync.BYPredictionFeatureSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYPredictionLessonSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYPredictionNormalizeSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYPredictionOffsetSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYPredictionWeightSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYSettingSynchronizer;
import com.meltavex.meltavex2.cloud.sync.BYSettingUploader;
import com.meltavex.meltavex2.cloud.sync.BYSynchronizerListener;
import com.meltavex.meltavex2.cloud.sync.BYUserSynchronizer;
import com.meltavex.meltavex2.crypto.BYRegIdManager;
import com.meltavex.meltavex2.exceptions.BYAccessDeniedException;
import com.meltavex.meltavex2.exceptions.BYAccountNotActivatedException;
import com.meltavex.meltavex2.exceptions.BYAgbNotAcceptedException;
import com.meltavex.meltavex2.exceptions.BYAuthorNeedsSafeSyncException;
import com.meltavex.meltavex2.exceptions.BYCloudServiceException;
import com.meltavex.meltavex2.exceptions.BYDbVersionIncompatibleException;
import com.meltavex.meltavex2.exceptions.BYFilescardExceededException;
import com.meltavex.meltavex2.exceptions.BYInterruptedException;
import com.meltavex.meltavex2.exceptions.BYMaintenanceModeException;
import com.meltavex.meltavex2.exceptions.BYMaxDevicesCountReachedException;
import com.meltavex.meltavex2.exceptions.BYUnauthorizedException;
import com.meltavex.meltavex2.exceptions.ByQuotaExceededException;
import com.meltavex.meltavex2.iap.BYBillingClientHandler;
import com.meltavex.meltavex2.iap.BYIAPService;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYFeatureType;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;
import com.meltavex.meltavex2.websocket.BroadcastTopic;
import com.meltavex.meltavex2.websocket.WebSocketMessage;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.MessagingException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONObject;

/**
 * only one Thread in this service could be run because synchronization and login are strict sequential
 * and should not simultaneously executed
 */
public class BYSynchronizerService extends IntentService implements BYSynchronizerListener, BYBillingClientHandler.GetPurchasesCallback {

    public static final String TAG = BYSynchronizerService.class.getSimpleName();

    /**
     * Key of the int command extra; an Intent without it reads as -1 and lands in the default
     * branch of onHandleIntent.
     */
    public static final String INTENT_CMD_KEY = "INTENT_CMD_KEY";
    /**
     * Key under which sendMessage puts the int message code in each "updateBroadcast" local
     * broadcast.
     */
    public static final String INTENT_MSG_KEY = "INTENT_MSG_KEY";
    /**
     * Read only by CMD_START_SYNC; true leaves out the answer statistics, session statistic and
     * answer details uploaders for that sync.
     */
    public static final String EXTRA_LEARNING_ACTIVE = "com.meltavex.meltavex2.userIsLearning";

    public static final int CMD_START_SYNC = 1;
    /**
     * Sent back to this service by the billing callbacks once purchases are collected, so the
     * actual sync runs in a later intent than the CMD_START_SYNC that asked for it.
     */
    public static final int CMD_START_SYNC_REAL = 6;
    /**
     * Boolean extra marking a background sync: such a sync may be skipped inside the 24 hour
     * window, reports success with MSG_SYNC_SUCCEEDED_QUIET, and sends no broadcast in maintenance
     * mode.
     */
    public static final String CMD_START_SYNC_AUTOSYNC_KEY = "CMD_START_SYNC_AUTOSYNC_KEY";
    public static final int CMD_LOGIN = 2;
    public static final String CMD_LOGIN_USERNAME_KEY = "CMD_LOGIN_USERNAME_KEY";
    public static final String CMD_LOGIN_PASSWORD_KEY = "CMD_LOGIN_PASSWORD_KEY";
    public static final int CMD_LOGIN_COOKIE = 3;
    public static final int CMD_ABORT_SYNC = 4;
    public static final int CMD_GAME_MEDIA_SYNC = 5;
    public static final String PREVIOUS_LOGIN_FAILED = "CMD_PREVIOUS_LOGIN_FAILED";
    public static final String ANONYMOUS_LOGIN = "anonymouse_login";
    public static final String ANONYMOUS_DEFAULT_CLOUD_ID = "default_cloud_id";
    public static final String ANONYMOUS_TO_REGULAR_REGISTRATION = "anonymous_to_regular_registration";
    public static final String ANONYMOUS_USER_MAIL_TEMPLATE = "%s@user.example";

    public static final int MSG_WRONG_DBVERSION = 515;
    public static final int MSG_PROGRESS_CHANGED = 400;
    public static final int MSG_SUB_PROGRESS_CHANGED = 405;
    public static final String CONNECT_EXCEPTION = "java.net.ConnectException";
    public static final String UNKNOWN_HOST_EXCEPTION = "Unable to resolve host";
    public static final String UNAUTHORIZED = "BYUnauthorizedException";
    public static final String ILLEGAL_STATE_EXCEPTION = "java.lang.IllegalStateException";

    /**
     * Codes broadcast through sendMessage; receivers compare the raw ints, and every MSG_ value in
     * this class is distinct.
     */
    public static final int MSG_SYNC_STARTED = 257;
    public static final int MSG_SYNC_SUCCEEDED = 256;
    public static final int MSG_SYNC_SUCCEEDED_QUIET = 153;
    public static final int MSG_SYNC_FAILED = 288;
    public static final int MSG_LOGIN_STARTED = 409;
    public static final int MSG_LOGIN_SUCCEEDED = 512;
    public static final int MSG_LOGIN_FAILED = 513;
    public static final int MSG_MAINTAINANCE_MODE = 516;
    public static final int MSG_SYNC_ABORTED = 518;
    public static final int MSG_ACCOUNT_NOT_ACTIVATED = 519;
    public static final int MSG_ACCESS_DENIED = 530;
    public static final int MSG_MAX_DEVICES_COUNT_REACHED = 520;
    public static final int MSG_SERVER_UNREACHABLE = 521;
    public static final int MSG_NO_CONNECTION = 517;

    public static final int MSG_FILECARDS_EXCEEDED = 532;
    public static final int MSG_WRONG_USER = 534;
    public static final int MSG_AUTHOR_NEEDS_SAFE_SYNC = 528;
    public static final int MSG_AGB_NOT_ACCEPTED = 529;
    public static final int MSG_GAME_SYNC_FAILED = 531;
    public static final int MSG_QUOTA_EXCEEDED = 533;
    /**
     * Created in onCreate; the progress helpers and the autosync time check read it, so they only
     * work once the service has been created.
     */
    SharedPreferencesUtil sharedPreferences;
    /**
     * Plain static flags written by the worker thread and read by other code through these
     * getters.
     */
    public static boolean isSyncing() {
        return isSyncing;
    }

    public static boolean isGameSync() {
        return isGameSync;
    }

    public static boolean isLogginIng() {
        return isLogginIng;
    }

    /**
     * Volatile because abortCurrentSync may set it from another thread while the download loop
     * polls it; each sync start resets it to false.
     */
    private static volatile Boolean isSyncAborted = false;
    private static boolean isSyncing = false;
    private static boolean isGameSync = false;
    private static boolean isLogginIng = false;

    // Static, so the service instance that runs CMD_START_SYNC_REAL sees what CMD_START_SYNC read.
    private static boolean mIsLearning = false;
    /**
     * Set again from each Intent at the top of onHandleIntent; the billing callbacks pass it on to
     * CMD_START_SYNC_REAL so the real sync keeps the caller's mode.
     */
    private boolean backgroundSync = false;

    /**
     * Same as the three-argument form with autosync false, so the command runs as a foreground
     * sync.
     */
    public static void sendCommand(Context context, int command) {
        sendCommand(context, command, false);
    }

    /** Starts a login (CMD_LOGIN) with the username and password. */
    public static void sendLoginCommand(Context context, String username, String password) {
        // Starts the service from the caller's own context, unlike sendCommand, which goes through
        // the application context.
        Intent intent = new Intent(context, BYSynchronizerService.class);
        intent.putExtra(INTENT_CMD_KEY, CMD_LOGIN);
        intent.putExtra(CMD_LOGIN_PASSWORD_KEY, password);
        intent.putExtra(CMD_LOGIN_USERNAME_KEY, username);
        context.startService(intent);
    }

    /**
     * Starts the service through the application context. If Android refuses the start with
     * IllegalStateException, as it does for background starts on newer versions, the error is only
     * logged and the command never runs.
     */
    public static void sendCommand(Context context, int command, boolean autosync) {
        try {
            Intent intent = new Intent(context, BYSynchronizerService.class);
            intent.putExtra(BYSynchronizerService.INTENT_CMD_KEY, command);
            intent.putExtra(BYSynchronizerService.CMD_START_SYNC_AUTOSYNC_KEY, autosync);
            context.getApplicationContext().startService(intent);
        } catch (IllegalStateException e) {
            BYLogger.crashlyticsLog(e);
        }
    }

    /**
     * Broadcasts inside the app's own process; listeners filter on the action "updateBroadcast"
     * and read the code under INTENT_MSG_KEY.
     */
    public static void sendMessage(Context context, int msgCode) {
        Intent intent = new Intent("updateBroadcast");
        intent.putExtra(INTENT_MSG_KEY, msgCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Queues a game media sync; the lobby id travels under the "lobbyId" extra, which
     * onHandleIntent reads back for CMD_GAME_MEDIA_SYNC.
     */
    public static void sendStartGameSync(Context context, String lobbyId) {
        Intent intent = new Intent(context, BYSynchronizerService.class);
        intent.putExtra(INTENT_CMD_KEY, CMD_GAME_MEDIA_SYNC);
        intent.putExtra("lobbyId", lobbyId);
        context.getApplicationContext().startService(intent);
    }

    /**
     * Notifies lobby listeners with a topic; synchronize sends SYNCED after every attempt that
     * gets past the autosync check, whether it succeeded or failed.
     */
    public static void sendGameBroadcast(Context context, BroadcastTopic topic) {
        Intent synced = new Intent("com.meltavex.meltavex2.BYLobbyHandler.LOBBY");
        synced.putExtra("com.meltavex.meltavex2.BYLobbyHandler.TOPIC", topic);
        LocalBroadcastManager.getInstance(context).sendBroadcast(synced);
    }

    // Copy-on-write, so abortCurrentSync can walk it on another thread while a sync adds to it.
    private static List<BYRESTConnector> listOfConnectors = new CopyOnWriteArrayList<>();

    /**
     * Used as queues: the loops take entries with remove(0), so the lists are empty after a full
     * sync, and after a failure the rest waits until the next sync clears them.
     */
    private List<BYAbstractSynchronizer<?>> synchronizers = new ArrayList<>();
    private List<BYAbstractUploader<?>> uploaders = new ArrayList<>();


    /**
     * The name labels the IntentService worker thread; intents are handled one at a time there, so
     * a sync and a login never overlap but do queue behind each other.
     */
    public BYSynchronizerService() {
        super("BYSynchronizerService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = new SharedPreferencesUtil(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Reset these flags in case the service was terminated early
        isSyncing = false;
        isLogginIng = false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        //Reset these flags in case the service was terminated early
        isSyncing = false;
        isLogginIng = false;
    }

    /**
     * Takes effect mid-sync only when called directly: the flag is checked before each download
     * step, and every recorded connector is told to abort its running request. Sent as
     * CMD_ABORT_SYNC, it waits behind a running sync on the single worker thread, and the next
     * sync resets the flag.
     */
    public static void abortCurrentSync() {
        isSyncAborted = true;

        for (BYRESTConnector connector : listOfConnectors) {
            connector.setAbortConnection();
        }
    }

    /**
     * Writes max before progress and both before the broadcast, because receivers read the values
     * back from preferences when MSG_PROGRESS_CHANGED arrives; in test builds each stage pauses
     * 100 ms.
     */
    private void sendOverallProgress(int max, int progress) throws InterruptedException {
        sharedPreferences.setOverallProgressMax(max);
        waitForSetValueForSyncTesting();
        sharedPreferences.setOverallProgress(progress);

        sendMessage(getApplicationContext(), MSG_PROGRESS_CHANGED);
        waitForSetValueForSyncTesting();
    }

    /**
     * Same pattern for the per-step bar, driven by the synchronizer listener callbacks; it has no
     * test pause.
     */
    private void sendDetailProgress(int max, int progress) {
        sharedPreferences.setDetailProgressMax(max);
        sharedPreferences.setDetailProgress(progress);

        sendMessage(getApplicationContext(), MSG_SUB_PROGRESS_CHANGED);
    }

    /**
     * Authenticates the connector with an empty username and the stored cookie, asks the server
     * for the username, then logs in with that username and the cookie as the password. When the
     * is_sso_login build flag is on it records is_sso_login first.
     */
    public void loginWithCookie() {
        if (BuildConfig.ENABLE_SUBSERVER_SSO_LOGIN) {
            SharedPreferences.Editor editor = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).edit();
            editor.putBoolean("is_sso_login", true);
            editor.apply();
        }
        BYRESTConnector httpConnector = BYRESTConnector.getInstance(this);
        String cookie = new BYSharedPreferences(this).getCookie();
        httpConnector.setCredentials("", cookie);
        String username = getUsernameWithCookie(httpConnector);
        loginWithUsernameAndPassword(username, cookie);
    }

    /**
     * Returns "" when the request throws, so the login that follows runs with an empty username
     * and reports its own failure.
     */
    private String getUsernameWithCookie(BYRESTConnector httpConnector) {
        String username = "";

        try {
            username = httpConnector.requestResource("/User/username", null, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return username;
    }

    /**
     * Brackets the login with isLogginIng and clears the flag on both paths before broadcasting,
     * so a receiver that checks isLogginIng sees false. Any exception, maintenance mode included,
     * is sent to handleException with MSG_LOGIN_FAILED as the fallback code.
     */
    public void loginWithUsernameAndPassword(String username, String password) {
        Log.d(TAG, "loginWithUsernameAndPassword " + username);

        isLogginIng = true;
        sendMessage(this.getApplicationContext(), MSG_LOGIN_STARTED);

        try {
            isServerInMaintenanceMode();

            BYRESTConnector httpConnector = BYRESTConnector.getInstance(this);
            BYLoginService loginService = new BYLoginService(httpConnector, this);

            loginService.login(username, password, true);

            isLogginIng = false;
            sendMessage(this.getApplicationContext(), MSG_LOGIN_SUCCEEDED);
        } catch (Exception e) {
            isLogginIng = false;
            handleException(e, MSG_LOGIN_FAILED, username);
        }
    }

    /**
     * Asks the server whether calls are granted now; isServerInMaintenanceMode treats false as
     * maintenance mode.
     */
    private boolean preCallServiceCheckSuccess() throws Exception {
        BYRESTConnector httpConnector = BYRESTConnector.getInstance(getApplicationContext());
        PreCallServiceCheck preCallServiceCheck = PreCallServiceCheck.getInstance(httpConnector);
        return preCallServiceCheck.serverRequestGranted(getApplicationContext());
    }

    /**
     * Loads the stored user into the connector as its default user; synchronize later reads
     * username and password from it for the login and the bundle registration.
     */
    public BYRESTConnector initRestConnector() {
        Log.d(TAG, "initRestConnector");

        BYRESTConnector connector = BYRESTConnector.getInstance(this);
        connector.setDefaultUser(MeltaVex2.dataManager().getUserDAO().loadUser());
        return connector;
    }

    /**
     * Works in stages: autosync window check, maintenance check, optional bundle app calls,
     * building the work lists, login and purchase verification, downloads, repair, uploads, then
     * the success flags. Every exception after the window check goes to handleException with
     * MSG_SYNC_FAILED as the fallback code.
     */
    private void synchronize() {
        boolean hasEnoughChanges = sharedPreferences.enoughChangesForAutosyncCounter();

        long timeRunningOutForAutoSync = sharedPreferences.getLastSyncTime() + AUTOSYNC_DELAY;
        // AUTOSYNC_DELAY is 86,400,000 ms. Last sync at T and now T+3h: T+24h is after now, so
        // this is true and a background sync with too few changes returns without any broadcast.
        // At T+25h it is false and the sync runs; a foreground sync always runs.
        boolean lastSynchronisation24HoursAgo = timeRunningOutForAutoSync > System.currentTimeMillis();
        if (backgroundSync && !hasEnoughChanges && lastSynchronisation24HoursAgo) {
            Log.d("synchronize", "last autosync to close and not enough changes, abort");
            return;
        }

        // Stamped before any work, so a failed or aborted sync still starts a new 24 hour window
        // for background syncs.
        sharedPreferences.setLastSyncTime(System.currentTimeMillis());

        // Flags are set before MSG_SYNC_STARTED goes out, so a receiver that queries isSyncing
        // sees true.
        isSyncing = true;
        isSyncAborted = false;
        isGameSync = false;

        BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.w, "Start sync");

        sendMessage(this.getApplicationContext(), MSG_SYNC_STARTED);

        try {
            isServerInMaintenanceMode();

            BYRESTConnector httpConnector = initRestConnector();

            // Runs only when the IAP hashcode resource is non-empty; shareBundleAppDemoLesson then
            // checks the productShared preference.
            if (!StringUtils.isEmpty(getString(R.string.bundleapp_iap_hashcode))) {
                shareBundleAppDemoLesson();
            }

            String hashcode = MeltaVex2.applicationContext.getString(R.string.bundleapp_static_hashcode);

            if (!StringUtils.isEmpty(hashcode)) {
                // Example: hashcode "abc" gives "/User/RegisterBundleApp/abc"; the body is
                // {"user":{"username":…,"password":…}} from the stored default user.
                String path = "/User/RegisterBundleApp/%1".replace("%1", hashcode);
                JSONObject userJsonObject = new JSONObject();
                userJsonObject.put("username", httpConnector.getDefaultUser().getUsername());
                userJsonObject.put("password", httpConnector.getDefaultUser().getPassword());
                httpConnector.requestResource(path, null, new JSONObject().put("user", userJsonObject).toString(), false);
            }

            // The lists are fields reused across intents. Clearing them drops entries left over
            // from a sync that threw partway through, and the connectors of earlier syncs.
            synchronizers.clear();
            uploaders.clear();
            listOfConnectors.clear();

            // Read before any download changes the tables, and handed to the filecard and media
            // synchronizers.
            boolean filecardsTableIsEmpty = MeltaVex2.dataManager().getFilecardDAO().isTableEmpty();
            boolean mediasTableIsEmpty = MeltaVex2.dataManager().getMediaDAO().isTableEmpty();

            // The download loop takes entries from index 0, so synchronizers run in exactly this
            // insertion order.
            synchronizers.add(new BYUserSynchronizer(this));
            synchronizers.add(new BYCategorySynchronizer(this));
            synchronizers.add(new BYLessonSynchronizer(this));
            synchronizers.add(new BYFilecardSynchronizer(filecardsTableIsEmpty, this));
            synchronizers.add(new BYMediaSynchronizer(mediasTableIsEmpty, this));
            synchronizers.add(new BYLearnSelectionSynchronizer(this));
            synchronizers.add(new BYFilecardLearnMethodSynchronizer(this));
            synchronizers.add(new BYLearnHistorySynchronizer(this));
            synchronizers.add(new BYFilecardStatisticsSynchronizer(this));
            synchronizers.add(new BYFilecardUserDataSynchronizer(this));
            synchronizers.add(new BYSettingSynchronizer(this));
            synchronizers.add(new BYGlossarySynchronizer(this));

            // Uploaders run in this order, all after every download has finished, starting with
            // the delete uploader.
            uploaders.add(new BYDeleteUploader());
            uploaders.add(new BYCategoriesUploader());
            uploaders.add(new BYLessonsUploader());
            uploaders.add(new BYFilecardsUploader());
            uploaders.add(new BYMediaUploader());
            uploaders.add(new BYLearnSelectionUploader());
            uploaders.add(new BYFilecardLearnMethodUploader());
            uploaders.add(new BYLearnHistoryUploader());
            uploaders.add(new BYFilecardStatisticsUploader());
            uploaders.add(new BYFilecardUserDataUploader());
            uploaders.add(new BYSettingUploader());

            if (!mIsLearning) {
                uploaders.add(new BYAnswerStatisticsUploader());
                uploaders.add(new BYLearnSessionStatisticUploader());
                uploaders.add(new BYAnswerStatisticsDetailsUploader());
            }

            // Appended after the glossary synchronizer, so the five prediction downloads run last,
            // and only when either prediction build flag is on.
            if (BuildConfig.ENABLE_POWER_PREDICTION || BuildConfig.ENABLE_LONG_TERM_PREDICTION) {
                synchronizers.add(new BYPredictionFeatureSynchronizer(this));
                synchronizers.add(new BYPredictionLessonSynchronizer(this));
                synchronizers.add(new BYPredictionNormalizeSynchronizer(this));
                synchronizers.add(new BYPredictionOffsetSynchronizer(this));
                synchronizers.add(new BYPredictionWeightSynchronizer(this));
            }

            int actionCounter = 0;

            // One step for the first report and one for login plus one per list entry. Example: 12
            // synchronizers and 14 uploaders give 1+12+14+1 = 28; the counter is 1 now, 2 after
            // login, 14 after downloads and 28 after uploads.
            int maxProgress = 1 + synchronizers.size() + uploaders.size() + 1;
            sendOverallProgress(maxProgress, ++actionCounter);

            BYLoginService loginService = new BYLoginService(httpConnector, this);

            Log.d(this.getClass().getSimpleName(), "Loggin in...");

            int forceNewSync = MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("default_force_new_sync");
            // A stored 1 makes the third login argument false, any other value makes it true; the
            // setting is reset to 0 only after a successful sync, so a failed sync keeps it set.
            boolean proceedLogin = (forceNewSync == 1) ? true : false;

            loginService.login(httpConnector.getDefaultUser().getUsername(), httpConnector.getDefaultUser().getPassword(), !proceedLogin);

            BYRegIdManager.getInstance().getRegId();

            BYLogger.log("MELTAVEX Synchronizer", BYLogSettings.Module.CLOUD, BYLogSettings.Level.i, "Verifying in-app purchases with the server");
            // Verifies the purchases that purchasesFound staged in the static list; CMD_START_SYNC
            // cleared that list before querying, so it holds only this round's results.
            BYPurchaseVerificationHandler purchaseVerificationHandler = new BYPurchaseVerificationHandler();
            purchaseVerificationHandler.verify(httpConnector, this.getApplicationContext());

            // Login and purchase verification count as one step.
            sendOverallProgress(maxProgress, ++actionCounter);

            while (!synchronizers.isEmpty()) {
                BYAbstractSynchronizer<?> synchronizer = synchronizers.remove(0);
                // Each step gets its connector from initRestConnector, which reloads the stored
                // user into it.
                BYRESTConnector connector = initRestConnector();

                // The only abort check; an abort makes this throw, and handleException turns it
                // into MSG_SYNC_ABORTED.
                if (isSyncAborted) {
                    throw new BYInterruptedException();
                }

                //save all connector's so we can abort all connections
                listOfConnectors.add(connector);

                BYLogger.log("MELTAVEX Synchronizer", BYLogSettings.Module.CLOUD, BYLogSettings.Level.i, "Beginn download: " + synchronizer.getClass().getSimpleName());
                synchronizer.beginDownload(connector);
                sendOverallProgress(maxProgress, ++actionCounter);
            }

            // Repair and the exam reference updates run between the downloads and the uploads, so
            // the uploads send the repaired data.
            BYLogger.log("MELTAVEX Self-Repair", BYLogSettings.Module.CLOUD, BYLogSettings.Level.i, "Self-Repair starting...");
            MeltaVex2.dataManager().getSelfRepairDAO().repair();
            BYLogger.log("MELTAVEX Self-Repair", BYLogSettings.Module.CLOUD, BYLogSettings.Level.i, "Self-Repair done");

            MeltaVex2.dataManager().getLessonDAO().addLearnGroupExamRefToAllSubLessons();
            MeltaVex2.dataManager().getFilecardLearnMethodDAO().addLearnGroupExamRefToAllFilecardLearnMethods();

            // Uploads reuse the connector from the start of the sync and have no abort check; an
            // abort set now is only seen as connector aborts.
            while (!uploaders.isEmpty()) {
                BYAbstractUploader<?> uploader = uploaders.remove(0);

                BYLogger.log("MELTAVEX Synchronizer", BYLogSettings.Module.CLOUD, BYLogSettings.Level.i, "Beginn upload: " + uploader.getClass().getName());
                uploader.beginUpload(httpConnector);
                sendOverallProgress(maxProgress, ++actionCounter);
            }

            MeltaVex2.dataManager().getStatisticsOverviewDAO().updateStatisticsOverviewTable();


            SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("initialSyncSucceeded", true);
            // commit writes synchronously, so the flag is on disk before the success broadcast
            // goes out.
            editor.commit();

            isSyncing = false;

            // A background sync ends with MSG_SYNC_SUCCEEDED_QUIET rather than MSG_SYNC_SUCCEEDED.
            if (!backgroundSync) {
                sendMessage(this.getApplicationContext(), MSG_SYNC_SUCCEEDED);
            } else {
                sendMessage(this.getApplicationContext(), MSG_SYNC_SUCCEEDED_QUIET);
            }

            MeltaVex2.dataManager().getSettingsDAO().saveValue(0, "default_force_new_sync");
        } catch (Exception e) {
            // isSyncing is cleared before handleException broadcasts, so receivers of the failure
            // code see it false.
            isSyncing = false;
            handleException(e, MSG_SYNC_FAILED, "");
        }

        // Reached after success and after any caught failure; only the autosync early return skips
        // it.
        sendGameBroadcast(this.getApplicationContext(), BroadcastTopic.SYNCED);
        BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.w, "End sync");
    }

    /**
     * Runs a single media download for the lobby with the overall bar held at 0 of 1, then resets
     * it to 0 of 0 at the end. On success it feeds a media-sync-done message into the game
     * websocket client's onMessage; any failure only broadcasts MSG_GAME_SYNC_FAILED, without the
     * mapping in handleException. It neither stamps the last sync time nor checks the abort flag,
     * and isGameSync stays true until the next synchronize.
     */
    private void synchronizeForGame(String lobbyId) throws InterruptedException {
        isSyncing = true;
        isSyncAborted = false;
        isGameSync = true;

        BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.w, "Start sync");

        sendMessage(this.getApplicationContext(), MSG_SYNC_STARTED);

        try {
            isServerInMaintenanceMode();

            synchronizers.clear();
            uploaders.clear();
            listOfConnectors.clear();

            synchronizers.add(new BYMediaGameSynchronizer(lobbyId));

            sendOverallProgress(1, 0);

            while (!synchronizers.isEmpty()) {
                BYAbstractSynchronizer<?> synchronizer = synchronizers.remove(0);
                BYRESTConnector connector = initRestConnector();
                listOfConnectors.add(connector);

                BYLogger.log("MELTAVEX Synchronizer", BYLogSettings.Module.CLOUD, BYLogSettings.Level.i, "Begin download: " + synchronizer.getClass().getSimpleName());
                synchronizer.beginDownload(connector);
                sendOverallProgress(1, 0);
            }

            isSyncing = false;

            //send websocket broadcast for server, that client sync is ready
            MeltaVex2.getGameWebsocketClient().onMessage(WebSocketMessage.mediaSyncDoneMessage().encode());
        } catch (Exception e) {
            isSyncing = false;
            sendMessage(this.getApplicationContext(), MSG_GAME_SYNC_FAILED);
        }

        sendOverallProgress(0, 0);
        BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.w, "End sync");
    }

    private void handleException(Exception e, int msgCode, String jsonstring) {
        handleException(e, msgCode);
    }

    /**
     * Picks the code by checking the exception types in order, and the first match wins, otherwise
     * msgCode stays. Any IOException, so also UnknownHostException, gives MSG_SERVER_UNREACHABLE.
     * BYUnauthorizedException and BYAccessDeniedException also delete the stored password. A
     * BYCloudServiceException whose message is exactly "Wrong user" gives MSG_WRONG_USER. In
     * maintenance mode a background sync returns with no broadcast at all.
     */
    private void handleException(Exception e, int msgCode) {
        BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "handleException: " + ExceptionUtils.getStackTrace(e));

        int messageCode = msgCode;

        if (e instanceof BYAgbNotAcceptedException) {
            messageCode = BYSynchronizerService.MSG_AGB_NOT_ACCEPTED;
        } else if (e instanceof BYMaintenanceModeException) {
            if (backgroundSync) {
                return;
            }
            messageCode = BYSynchronizerService.MSG_MAINTAINANCE_MODE;
        } else if (e instanceof BYInterruptedException) {
            messageCode = BYSynchronizerService.MSG_SYNC_ABORTED;
        } else if (e instanceof MessagingException || e instanceof IOException) {
            messageCode = BYSynchronizerService.MSG_SERVER_UNREACHABLE;
        } else if (e instanceof BYDbVersionIncompatibleException) {
            messageCode = BYSynchronizerService.MSG_WRONG_DBVERSION;
        } else if (e instanceof BYUnauthorizedException) {
            MeltaVex2.dataManager().getUserDAO().deletePassword();
            messageCode = BYSynchronizerService.MSG_LOGIN_FAILED;
        } else if (e instanceof BYAccountNotActivatedException) {
            messageCode = BYSynchronizerService.MSG_ACCOUNT_NOT_ACTIVATED;
        } else if (e instanceof BYAccessDeniedException) {
            MeltaVex2.dataManager().getUserDAO().deletePassword();
            messageCode = BYSynchronizerService.MSG_ACCESS_DENIED;
        } else if (e instanceof BYAuthorNeedsSafeSyncException) {
            messageCode = BYSynchronizerService.MSG_AUTHOR_NEEDS_SAFE_SYNC;
        } else if (e instanceof NullPointerException) {
            messageCode = BYSynchronizerService.MSG_LOGIN_FAILED;
        } else if (e instanceof BYMaxDevicesCountReachedException) {
            messageCode = BYSynchronizerService.MSG_MAX_DEVICES_COUNT_REACHED;
        } else if (e instanceof UnknownHostException) {
            messageCode = BYSynchronizerService.MSG_SERVER_UNREACHABLE;
        } else if (e instanceof BYFilescardExceededException) {
            messageCode = BYSynchronizerService.MSG_FILECARDS_EXCEEDED;
        } else if (e instanceof ByQuotaExceededException) {
            messageCode = BYSynchronizerService.MSG_QUOTA_EXCEEDED;
        } else if (e instanceof BYCloudServiceException) {
            String body = e.getMessage();

            if ("Wrong user".equals(body)) {
                messageCode = BYSynchronizerService.MSG_WRONG_USER;
            }
        }

        BYSynchronizerService.sendMessage(this.getApplicationContext(), messageCode);
    }

    @Override
    public void didProcessEntity(int processed, int total) {
        sendDetailProgress(total, processed);
    }

    @Override
    public void didReceiveBytes(int receivedBytes, int totalBytes) {
        sendDetailProgress(totalBytes, receivedBytes);
    }

    /**
     * The IntentService calls this with the Intent that was passed
     * to startService().
     *
     * @param workIntent The value passed to {@link startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        Log.d(TAG, "onHandleIntent...");

        // Read for every command, so a login or abort intent also resets backgroundSync to false
        // unless it carries the extra.
        backgroundSync = workIntent.getBooleanExtra(CMD_START_SYNC_AUTOSYNC_KEY, false);

        switch (workIntent.getIntExtra(INTENT_CMD_KEY, -1)) {
            case CMD_START_SYNC:
                Log.d(TAG, "... CMD_START_SYNC");
                mIsLearning = workIntent.getBooleanExtra(EXTRA_LEARNING_ACTIVE, false);
                // With in-app purchases enabled and the user lacking the no-purchase right, the
                // staged purchases are cleared and the billing query starts; the sync runs later
                // through CMD_START_SYNC_REAL, queued behind this intent. Otherwise it runs at
                // once.
                if (BuildConfig.ENABLE_IN_APP_PURCHASE && !BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.NO_IN_APP_PURCHASES)) {
                    BYPurchaseVerificationHandler.getPurchasesToVerify().clear();
                    new BYBillingClientHandler(this, this.getApplicationContext()).getPurchases();
                } else {
                    synchronize();
                }
                break;
            case CMD_LOGIN:
                Log.d(TAG, "... CMD_LOGIN");
                loginWithUsernameAndPassword(workIntent.getStringExtra(CMD_LOGIN_USERNAME_KEY), workIntent.getStringExtra(CMD_LOGIN_PASSWORD_KEY));
                break;
            case CMD_LOGIN_COOKIE:
                Log.d(TAG, "... CMD_LOGIN_COOKIE");
                loginWithCookie();
                break;
            case CMD_ABORT_SYNC:
                Log.d(TAG, "... CMD_ABORT_SYNC");
                abortCurrentSync();
                break;
            case CMD_GAME_MEDIA_SYNC:
                Log.d(TAG, "... CMD_GAME_MEDIA_SYNC");
                // InterruptedException can only come from the test pause in sendOverallProgress
                // after the try block, and it is only printed.
                try {
                    synchronizeForGame(workIntent.getStringExtra("lobbyId"));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            // This case does not read EXTRA_LEARNING_ACTIVE. It uses the mIsLearning that the
            // CMD_START_SYNC before it stored.
            case CMD_START_SYNC_REAL:
                synchronize();
                break;
            default:
                Log.d(TAG, "... CMD FOR SYNC NOT FOUND!");
                break;
        }
    }

    /**
     * Signals maintenance by throwing, so a caller jumps straight to its catch and
     * handleException; the log line is written for foreground runs only.
     */
    private void isServerInMaintenanceMode() throws Exception {
        if (!preCallServiceCheckSuccess()) {
            if (!backgroundSync) {
                Log.d(TAG, "Server is in maintainance mode");
            }
            throw new BYMaintenanceModeException("Server is in maintainance mode");
        }
    }

    private void shareBundleAppDemoLesson() throws Exception {
        SharedPreferences preferences = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);

        // Shares the demo lesson only while the productShared preference is false or missing.
        if (!preferences.getBoolean("productShared", false)) {
            BYIAPService service = new BYIAPService();
            service.shareBundleAppDemoLesson();
        }
    }


    @Override
    public void onSetupError() {
        // Billing setup failing still leads to a sync, only without purchases to verify.
        sendCommand(this, CMD_START_SYNC_REAL, backgroundSync);
    }

    @Override
    public void noPurchasesFound() {
        sendCommand(this, CMD_START_SYNC_REAL, backgroundSync);
    }

    @Override
    public void purchasesFound(Purchase.PurchasesResult purchasesResult) {
        // Stages the found purchases in the static list that the verification step of the next
        // synchronize reads, then queues that sync.
        BYPurchaseVerificationHandler.setPurchasesToVerify(purchasesResult.getPurchasesList());
        sendCommand(this, CMD_START_SYNC_REAL, backgroundSync);
    }

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, added to the last sync time in synchronize.
     */
    private static final long AUTOSYNC_DELAY = 24 * 60 * 60 * 1000;

    /**
     * Sleeps 100 ms only when the IS_TESTING flag is set; callers use it between preference writes
     * and after progress broadcasts.
     */
    public static void waitForSetValueForSyncTesting() throws InterruptedException {
        if (BuildConfig.IS_TESTING.get()) {
            Thread.sleep(100);
        }
    }
}

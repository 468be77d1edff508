package com.meltavex.meltavex2;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;

import com.meltavex.meltavex2.authorization.RoleCheckWorker;
import com.meltavex.meltavex2.log.BYAnalytics;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.persistence.BYFirebaseRemoteConfig;
import com.meltavex.meltavex2.persistence.db.BYDataManager;
import com.meltavex.meltavex2.ui.ListActivityState;
import com.meltavex.meltavex2.ui.notifications.BYNotificationCenter;
import com.meltavex.meltavex2.websocket.BYGameWebsocketClient;

/**
 * The application: holds the process-wide state the screens and services read and does the
 * start-up work (log, database, remote config, notifications, analytics, daily role check).
 */
public class MeltaVex2 extends Application implements Configuration.Provider {

    public static final boolean RELEASE_MODE = BuildConfig.RELEASE_MODE;
    public static final boolean ENABLE_CRASHLYTICS = BuildConfig.CRASHLYTICS_ACTIVE;
    public static final boolean ENABLE_CREATE_CONTENT = BuildConfig.ENABLE_CREATE_CONTENT;
    /** A registered account can log in at once, so registration goes straight on to login. */
    public static final boolean SERVER_AUTO_ACTIVATES_ON_REGISTRATION = true;
    public static final boolean OVERRIDE_HOME_AS_UP = false;
    public static final boolean FLOATING_ACTION_BUTTON_IS_ENABLED = true;

    public static Context applicationContext;
    /** Name of the preferences file most screens share. */
    public static String packageName;
    /** Folder of the downloaded media files. */
    public static String fileSystemDirectory;
    /** Tenant sent to the server; none in this build. */
    public static String mandant;

    private static BYDataManager dataManager;
    private static final ListActivityState listActivityState = new ListActivityState();
    private static BYGameWebsocketClient gameWebsocketClient;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        packageName = getPackageName();
        fileSystemDirectory = getFilesDir().getAbsolutePath();

        BYLogger.init(applicationContext);
        dataManager = new BYDataManager(applicationContext);
        BYFirebaseRemoteConfig.getInstance().setConfig();
        BYNotificationCenter.initNotificationService(applicationContext);
        BYAnalytics.getInstance().initAnalyticFrameworks();
        RoleCheckWorker.enqueuePeriodicRoleCheckRequest(applicationContext, ExistingPeriodicWorkPolicy.KEEP);
    }

    /**
     * WorkManager starts on demand with this configuration the first time the app asks for it.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static BYDataManager dataManager() {
        return dataManager;
    }

    public static BYFirebaseRemoteConfig getFirebaseRemoteConfig() {
        return BYFirebaseRemoteConfig.getInstance();
    }

    public static ListActivityState listActivityState() {
        return listActivityState;
    }

    public static synchronized BYGameWebsocketClient getGameWebsocketClient() {
        if (gameWebsocketClient == null) {
            gameWebsocketClient = new BYGameWebsocketClient();
        }
        return gameWebsocketClient;
    }
}

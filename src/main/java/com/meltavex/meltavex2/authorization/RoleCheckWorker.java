/*
 * Refreshes the stored user's authorities in the background once per day.
 * enqueuePeriodicRoleCheckRequest schedules this worker as unique periodic work that needs a
 * network connection. Each run of doWork loads the local user and makes it the REST connector's
 * default user. It then asks BYUserCloudService to load that user, with this worker as the
 * receiver. didReceiveEntity replaces every saved authority with the received ones and
 * re-evaluates the analytics features; the other receiver callbacks do nothing.
 */
package com.meltavex.meltavex2.authorization;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.BYEntityReceiver;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.BYUserCloudService;
import com.meltavex.meltavex2.log.BYAnalytics;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYAuthority;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.dao.BYUserDAO;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class RoleCheckWorker extends Worker implements
        BYEntityReceiver<BYUser> {

    public static final String WORKE_NAME_ROLE_CHECK = "Role_Check";
    private Context mContext;
    private BYUserDAO userDao;

    public RoleCheckWorker(@NonNull Context context,
                           @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
        userDao = MeltaVex2.dataManager().getUserDAO();
    }

    /**
     * Because the work is enqueued as unique under WORKE_NAME_ROLE_CHECK, at most one such
     * periodic job exists. The policy decides whether an already queued job is kept or replaced.
     */
    public static void enqueuePeriodicRoleCheckRequest(Context context,
                                                       ExistingPeriodicWorkPolicy policy) {

        // define some constraints
        Constraints req = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // Repeats on a one-day interval, and WorkManager starts a run only while the CONNECTED
        // network constraint is met.
        PeriodicWorkRequest roleCheckWorkRequest = new
                PeriodicWorkRequest.Builder(RoleCheckWorker.class, 1,
                TimeUnit.DAYS)
                .setConstraints(req)
                .addTag(WORKE_NAME_ROLE_CHECK)
                .build();

        WorkManager.getInstance(context).enqueueUniquePeriodicWork
                (WORKE_NAME_ROLE_CHECK, policy, roleCheckWorkRequest);
    }

    @Override
    public Result doWork() {

        BYRESTConnector restConnector = BYRESTConnector.getInstance(mContext);

        BYUser user = userDao.loadUser();

        // Without a local user there are no credentials to authenticate with, so the run ends as
        // failed before any request is made.
        if (user == null) {
            return Result.failure();
        }

        // Later requests on the shared connector are sent as this user.
        restConnector.setDefaultUser(user);

        try {

            BYUserCloudService cloudService = new BYUserCloudService(restConnector);

            // The loaded user comes back through this worker's BYEntityReceiver callbacks; any
            // exception thrown here is logged and turns the run into a failure.
            cloudService.loadUser(this);
        } catch (Exception e) {

            e.printStackTrace();
            BYLogger.log(getClass().getName(), BYLogSettings.Module.WORKER,
                    BYLogSettings.Level.e, ExceptionUtils
                            .getStackTrace(e));

            return Result.failure();
        }

        return Result.success();

    }

    /**
     * Only didReceiveEntity acts on the response; the count, progress and finish callbacks are
     * left empty.
     */
    @Override
    public void didReceiveEntities(int count) {
    }

    /**
     * All stored authorities are deleted before the received ones are saved, so roles the server
     * no longer grants do not stay on the device. An empty authority list leaves no authorities
     * stored.
     */
    @Override
    public void didReceiveEntity(BYUser entity) throws Exception {
        // save all roles
        userDao.deleteAuthorities();

        for (BYAuthority auth : entity.getAuthorities()) {
            userDao.saveAuthority(auth);
        }
        // the new rights decide which collectors may run
        BYAnalytics.getInstance().checkAnalyticsFeatures();

    }

    @Override
    public void didProcessEntity() {
    }

    @Override
    public void didFinishLoading() throws Exception {
    }

    @Override
    public void didReceiveBytes(int bytesReceived, int totalBytes) {
    }

}

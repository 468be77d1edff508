package com.meltavex.meltavex2.authorization;

import android.util.Log;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.util.BYIOUtil;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYLegalData;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.dao.BYUserDAO;
import com.concurrent.async.tasks.Task;
import com.concurrent.async.tasks.TaskFactory;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Overall check, if a new legal document is available for a specific user.
 * It is checked for each mandant and each user, if a new legal document is available.
 *
 */
public class LegalCheck {

    public static final String TAG = LegalCheck.class
            .getSimpleName();

    /**
     * Starts true and only loadLatestLegals sets it to false. Nothing sets it back, so a failure
     * stays recorded for the rest of this instance's life.
     */
    private boolean loadSuccess = true;

    /**
     * The server's current legal version from the last check, which the user's accept confirms.
     */
    private static int pendingLegalVersion;

    private BYRESTConnector restConnector;
    private BYUserDAO userDAO;
    private BYUser user;

    /**
     * Different outcomes of the check, if a user has to confirm updated legal texts
     */
    private static enum LegalConfirm {
        CONFIRMED, NOT_CONFIRMMED, INCOMTABILE_DBVERSION, LOGINFAIL, SERVER_NOT_AVAILABLE, EXCEPTION, AUTHOR_NEEDS_SAFE_SYNC
    }



    /**
     * Reads the stored user once. It may be null, which checkSucceded checks for.
     */
    private LegalCheck() {

        this.restConnector = BYRESTConnector
                .getInstance(MeltaVex2.applicationContext);
        this.userDAO = MeltaVex2.dataManager().getUserDAO();
        this.user = userDAO.loadUser();
    }

    /**
     * Each call builds a new instance, so the user is read again from the database and loadSuccess
     * starts true.
     */
    public static LegalCheck getInstance() {
        return new LegalCheck();
    }

    public static int getPendingLegalVersion() {
        return pendingLegalVersion;
    }

    /**
     * Loads the latest version of the legal documents from the server
     * All legal documents that are found on the server will be saved to the device.
     * Important: this does not return the information, if the user needs to reconfirm the legal data
     *
     * @return Error code. True if no error
     */
    public boolean loadLatestLegals() {

        Log.d(TAG, "loadLatestLegals");
        // The request runs as a task, but the caller blocks on future.get(), so loadLatestLegals
        // returns only after the task ends.
        Callable<Void> task = new Callable<Void>() {

            @Override
            public Void call() {
                String domain;

                // With a mandant "abc" the resource is "LegalDocuments?mandant=abc". With an empty
                // or null mandant it is the plain "LegalDocuments".
                if (!StringUtils.isEmpty(MeltaVex2.mandant)) {
                    domain = "LegalDocuments?mandant=" + MeltaVex2.mandant;
                } else {
                    domain = "LegalDocuments";
                }

                Type type = new TypeToken<BYLegalData>() {
                }.getType();

                // Any failure, including a failed file write in saveLegal, is logged and turns the
                // result false. It is not rethrown out of the task.
                try {
                    BYLegalData responseData = restConnector
                            .requestResourceFromUserService(type, domain, null,
                                    false, false);

                    saveLegal(responseData);
                } catch (Exception e) {
                    BYLogger.log(getClass().getName(), BYLogSettings.Module.CHECK, BYLogSettings.Level.e, "could not get legals failed: " + ExceptionUtils.getStackTrace(e));
                    LegalCheck.this.loadSuccess = false;
                }
                return null;
            }
        };

        Task future = TaskFactory.startNew(task);

        // An error from waiting is logged and turns the result false: nothing may have loaded.
        try {
            future.get();
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.CHECK, BYLogSettings.Level.e, "loadLatestLegals failed: " + ExceptionUtils.getStackTrace(e));
            loadSuccess = false;
        }

        return loadSuccess;
    }

    /**
     * Checks, if the user has already confirmed the legal data.
     *
     * @throws Exception
     */
    public boolean checkSucceded() throws Exception {

        Log.d(TAG, "checkSucceded");

        // The default user is set before the null check. With no stored user, setDefaultUser
        // receives null and the method returns false.
        this.restConnector.setDefaultUser(this.user);

        if (this.user == null) {
            return false;
        }

        boolean success = true;
        LegalConfirm legalConfirm = null;

        success = isLegalCheckConfirmed();
        if (success) {
            legalConfirm = LegalConfirm.CONFIRMED;
        } else {
            legalConfirm = LegalConfirm.NOT_CONFIRMMED;
        }


        // legalConfirm can only be CONFIRMED or NOT_CONFIRMMED here, so the result equals
        // isLegalCheckConfirmed().
        if (legalConfirm == LegalConfirm.CONFIRMED) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.CHECK, BYLogSettings.Level.i, "LEGALS checkSucceded");
        } else {
            success = false;
        }

        return success;

    }

    /**
     * Gets the checkLegalConfirmation from the server for the given user
     *
     * @throws Exception
     */
    private boolean isLegalCheckConfirmed() throws Exception {

        Log.d(TAG, "isLegalCheckConfirmed");

        // if the device is online, we can open a connection
        if (isOnline()) {

            // With an accepted version of 3 this gives "Legal?legalVersion=3".
            String domain = "Legal?legalVersion=%1"
                    .replace("%1", String.valueOf(this.user
                            .getAcceptedLegalVersion()));

            Type type = new TypeToken<BYLegalData>() {
            }.getType();

            Log.d(this.getClass().getSimpleName(), "Check agb online");

            BYLegalData responseData = this.restConnector
                    .requestResourceFromUserService(type, domain, null, false,
                            true);

            Log.d(this.getClass().getSimpleName(),
                    "Check agb online complete");

            // The documents are saved before the user's version changes, so a failed write leaves
            // the stored version as it was.
            saveLegal(responseData);

            // The server's current version is stored only once it is confirmed; an unconfirmed one
            // waits for the user's accept (BYAcceptLegalsDialog), so the next check sends it then.
            pendingLegalVersion = responseData.getCurrentLegalVersion();
            if (responseData.isConfirmed()) {
                this.user.setAcceptedLegalVersion(pendingLegalVersion);
                this.userDAO.updateUser(this.user);
            }

            return responseData.isConfirmed();
        } else {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.CHECK, BYLogSettings.Level.w, "no internet connection available");
        }

        return true;
    }

    /**
     * Saves the privacy policy, the terms and conditions and the withdrawal policy to the device
     *
     * @throws IOException
     */
    private void saveLegal(BYLegalData responseData) throws IOException {

        Log.d(TAG, "saveLegal");

        BYIOUtil ioUtil = BYIOUtil.getInstance();

        // All three document types are written only when a privacy policy is present. Each map
        // entry becomes one file named by its key, e.g. key "en" gives "businessterms_en.html".
        if (responseData.getPrivacyPolicy() != null) {

            Map<String, String> bussines_policyMap = responseData.getTermsAndConditions();
            for (Map.Entry<String, String> businesPolicy : bussines_policyMap.entrySet()) {
                String filename = "businessterms_" + businesPolicy.getKey() + ".html";
                ioUtil.saveContentToMeltavexFileSystemDirectory(filename, businesPolicy.getValue());
            }

            Map<String, String> privacyPolicyMap = responseData.getPrivacyPolicy();
            for (Map.Entry<String, String> privacyPolicy : privacyPolicyMap.entrySet()) {
                String filename = "datasecurity_" + privacyPolicy.getKey() + ".html";
                ioUtil.saveContentToMeltavexFileSystemDirectory(filename, privacyPolicy.getValue());
            }

            Map<String, String> withdrawal_policyMap = responseData.getWithdrawalPolicy();
            for (Map.Entry<String, String> withdrawalPolicy : withdrawal_policyMap.entrySet()) {
                String filename = "withdrawal_" + withdrawalPolicy.getKey() + ".html";
                ioUtil.saveContentToMeltavexFileSystemDirectory(filename, withdrawalPolicy.getValue());
            }
        }
    }

    /**
     * Checks, if a ping() to the server is possible.
     *
     * @return True if device is online
     */
    private boolean isOnline() {
        Log.d(getClass().getSimpleName(), "PING!");
        // Online means the server answers a ping, not just that a network is available.
        return this.restConnector.ping();
    }

}

/*
 * Logs a user in against the cloud and keeps the local user record in step with it. login sets the
 * credentials on the connector, creates a local user on first login or flags a mismatch with the
 * stored one, and then resolves the cloud user id. loadUserId asks /User/UserID; the JSON mapper
 * picks the "userID" field, and the receiver stores it both in userId and on the connector. When
 * login is asked to, it finally runs LegalCheck and throws BYAgbNotAcceptedException if that check
 * fails. The class also requests password recovery and sends an activity signal.
 */
package com.meltavex.meltavex2.cloud;

import android.content.Context;
import android.util.Log;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.authorization.LegalCheck;
import com.meltavex.meltavex2.cloud.mapper.BYJSONMapper;
import com.meltavex.meltavex2.cloud.mapper.BYJSONMapperAdapter;
import com.meltavex.meltavex2.cloud.wrapper.BYUserWrapper;
import com.meltavex.meltavex2.exceptions.BYAgbNotAcceptedException;
import com.meltavex.meltavex2.exceptions.BYCloudServiceException;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.persistence.dao.BYUserDAO;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class BYLoginService extends BYAbstractCloudService<String, String> {

    public static final String TAG = BYLoginService.class.getSimpleName();
    /**
     * Set by login when the entered username or password differs from the stored user, and read by
     * loadUserId; nothing in this class sets it back to false.
     */
    private boolean localLoginFailed = false;
    /**
     * Written by the loadUserId receiver and returned by login.
     */
    private String userId = null;
    private Context context;

    public BYLoginService(BYRESTConnector restConnector, Context context) {
        super(restConnector);
        this.context = context;
    }

    /**
     * Returns the cloud user id. It throws BYCloudServiceException when the server doesn't know
     * the username or reports a different account, and BYAgbNotAcceptedException when loadLegal is
     * true and the legal check fails.
     */
    public String login(String username, String password, boolean loadLegal)
            throws Exception {


        Log.d(TAG, "Login User: " + username);

        // The credentials are set first, so that the user id request is authenticated with them.
        this.restConnector.setCredentials(username, password);

        BYUserDAO userDao = MeltaVex2.dataManager().getUserDAO();

        BYUser user = userDao.loadUser();
        SharedPreferencesUtil prefUtil = new SharedPreferencesUtil(context);
        if (user == null) {
            Log.d(TAG, "BYUser in DB was null");
			/*
			 * let the method continue so we can fetch the userid from cloud and
			 * create the user within the client database
			 */
            this.userId = loadUserId(username);
            // The new record gets local id 0, the cloud id just fetched, and the anonymous flag
            // from preferences. It is saved before the legal check runs, so the record stays
            // stored even if that check throws.
            user = new BYUser();
            user.setUserId(0L);
            user.setCloudId(this.userId);
            user.setUsername(username);
            user.setPassword(password);
            user.setAnonymous(prefUtil.isAnonymousLogin());
            userDao.saveUser(user);


            if (loadLegal) {
                this.checkAgb();
            }

        } else {
            Log.d(TAG, "BYUser was not null");
			/*
			 * if the username or passord could not be matched against the local
			 * database, the ui must be notified later but we have to continue
			 * to fetch the latest user id from the cloud database
			 */
            if (!(username.toLowerCase(Locale.ENGLISH).equals(user.getUsername()
                    .toLowerCase(Locale.ENGLISH)) && password.equals(user
                    .getPassword()))) {

                this.localLoginFailed = true;

            }
            // loadUserId reads localLoginFailed, so the flag has to be set before this call.
            this.userId = loadUserId(username);

            if (loadLegal) {
                this.checkAgb();
            }
        }

        return this.userId;

    }

    /**
     * LegalCheck.checkSucceded returns false when there is no stored user or when the server
     * reports the legals as unconfirmed; an unreachable server counts as success there.
     */
    private void checkAgb() throws Exception {

        if (!(LegalCheck.getInstance().checkSucceded())) {
            /*
             * If the check did not succeed, the user has to accept
             * new legals
             */
            throw new BYAgbNotAcceptedException();
        }

    }

    @Override
    protected BYJSONMapper<String> createJSONMapper() {
        return new BYJSONMapperAdapter<String>() {
            @Override
            public String entityFromJSON(JSONObject jsonObject) {
                // optString with a null default yields null when "userID" is missing. The null is
                // logged and passed on, and loadUserId's receiver ignores it, which ends in "User
                // not found".
                String retValue = jsonObject.optString("userID", null);

                if (retValue == null) {
                    BYLogger.log(getClass().getName(),
                            BYLogSettings.Module.CLOUD, BYLogSettings.Level.e,
                            "Could not get userid, instead: "
                                    + jsonObject.toString());
                }
                return retValue;
            }

        };
    }

    public void passwordRecovery(String username) throws Exception {

        // The username is URL-encoded, so characters such as "+" or "&" do not break the query;
        // the empty adapter ignores the response.
        String url = "/User/PassRecovery?username=" + URLEncoder.encode(username, "utf-8");
        this.requestResource(url, new BYEntityReceiverAdapter<String>() {

        });
    }

    private String loadUserId(String username) throws Exception {

        Log.d(TAG, "loadUserId for Username: " + username);
        // Cleared so that an id left over from an earlier call cannot hide a missing answer in the
        // null check below.
        userId = null;

        try {

            this.requestResource("/User/UserID?username="
                            + URLEncoder.encode(username, "utf-8"),
                    new BYEntityReceiverAdapter<String>() {

                        @Override
                        public void didReceiveEntity(String cloudId) {
                            if (cloudId != null) {
                                userId = cloudId;
                                restConnector.setDefaultUserId(userId);
                            }
                        }
                    });

            // If the user was not found on the server, he doesn't have an
            // account and cannot log in.
            if (this.userId == null) {
                throw new BYCloudServiceException("User not found");
            }

            // The local login failed, but there's an account on the server.
            // If it's the same account as on the user on the device, we update
            // local username and password.
            if (localLoginFailed) {

                BYUserDAO userDao = MeltaVex2.dataManager().getUserDAO();
                BYUser localUser = userDao.loadUser();
                // The account the server answered for is the connector's default user, and it is
                // compared with the stored record by cloud id.
                BYUser cloudUser = restConnector.getDefaultUser();

                if (!localUser.getCloudId().equals(cloudUser.getCloudId())) {
                    BYLogger.log(getClass().getName(),
                            BYLogSettings.Module.UI, BYLogSettings.Level.w,
                            "Wrong user");
                    throw new BYCloudServiceException("Wrong user");
                } else {
                    // The stored record keeps its other fields; only username and password are
                    // updated.
                    localUser.setUsername(cloudUser.getUsername());
                    localUser.setPassword(cloudUser.getPassword());

                    userDao.updateUser(localUser);
                }

            }

        } catch (BYCloudServiceException e) {

            // Only BYCloudServiceException is logged here, and it is rethrown so the caller still
            // sees it; other exceptions pass through without this log entry.
            BYLogger.log(BYLoginService.class.getName(),
                    BYLogSettings.Module.CLOUD, BYLogSettings.Level.e,
                    "Couldn't get user-id");

            throw e;
        }
        Log.d(TAG, "Userid fetched from server is: " + userId);
        return this.userId;
    }

    /**
     * Any error is swallowed after a debug log line. Setting the default user also changes which
     * user later requests on the shared connector are sent as.
     */
    public void sendActivitySignal(BYUser user) {
        Log.d(TAG, "sendActivitySignalFor " + user.getUsername());

        try {

            String domain = "UserID?username=" + URLEncoder.encode(user.getUsername(), "utf-8");
            Type type = new TypeToken<BYUserWrapper>() {
            }.getType();
            restConnector.setDefaultUser(user);
            restConnector.requestResourceFromUserService(type, domain, null,
                    true, false);

        } catch (Exception e) {
            Log.d(TAG, "While sending the Signal an Error occoured");
        }
    }


}

package com.meltavex.meltavex2.cloud;

import android.content.Context;

import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYJSONMapper;
import com.meltavex.meltavex2.cloud.mapper.BYJSONMapperAdapter;
import com.meltavex.meltavex2.exceptions.BYCloudServiceException;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.persistence.dao.BYUserDAO;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers new accounts on the server. A taken username ends in BYAccountExistsException
 * (HTTP 409).
 */
public class BYRegistrationService extends BYAbstractCloudService<String, String> {

    /** The app's page in the Play store. */
    public static final String APPSTORE_LINK = "https://play.google.com/store/apps/details?id="
            + BuildConfig.APPLICATION_ID;

    private final Context context;
    private String userId;

    public BYRegistrationService(BYRESTConnector restConnector, Context context) {
        super(restConnector);
        this.context = context;
    }

    /**
     * POST /User/Register with {"username","password","licence"} (licence only when given).
     *
     * @return the cloud id of the new account
     */
    public String register(String username, String password, String licence) throws Exception {
        JSONObject body = createBody(username, password);
        if (!StringUtils.isEmpty(licence)) {
            body.put("licence", licence);
        }
        return send("/User/Register", body);
    }

    /**
     * Turns the stored anonymous account into a regular one with these credentials:
     * POST /User/{cloudId}/Register with {"username","password"}, sent with the anonymous
     * credentials. The server keeps the cloud id and the data; the stored user takes the new
     * credentials.
     *
     * @return the cloud id of the account
     */
    public String registerAnonymousUser(String username, String password) throws Exception {
        BYUserDAO userDao = MeltaVex2.dataManager().getUserDAO();
        BYUser user = userDao.loadUser();
        if (user == null || !user.isAnonymous()) {
            throw new BYCloudServiceException("No anonymous user stored");
        }
        restConnector.setDefaultUser(user);
        String cloudId = send("/User/" + user.getCloudId() + "/Register", createBody(username, password));

        user.setUsername(username);
        user.setPassword(password);
        user.setAnonymous(false);
        userDao.updateUser(user);
        new SharedPreferencesUtil(context).setAnonymousLogin(false);
        return cloudId;
    }

    private JSONObject createBody(String username, String password) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("username", username);
        body.put("password", password);
        return body;
    }

    private String send(String path, JSONObject body) throws Exception {
        userId = null;
        restConnector.requestResourceWithHandler(path, new BYJSONResponseHandler<String>(
                new BYEntityReceiverAdapter<String>() {
                    @Override
                    public void didReceiveEntity(String cloudId) {
                        userId = cloudId;
                    }
                }, createJSONMapper()), body.toString(), false);
        if (userId == null) {
            throw new BYCloudServiceException("Registration answered no user id");
        }
        return userId;
    }

    /**
     * Maps the answer {"userID":"<cloud id>"}.
     */
    @Override
    protected BYJSONMapper<String> createJSONMapper() {
        return new BYJSONMapperAdapter<String>() {
            @Override
            public String entityFromJSON(JSONObject json) {
                return json.optString("userID", null);
            }
        };
    }
}

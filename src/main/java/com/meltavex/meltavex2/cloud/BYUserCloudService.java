/*
 * Loads one user record from the REST path built from the connector's default user and maps the
 * answer into a user with its cloud id, username, anonymous flag and authority names; the entities
 * reach the caller's receiver through the base class's request.
 */
package com.meltavex.meltavex2.cloud;

import com.meltavex.meltavex2.cloud.mapper.BYJSONMapper;
import com.meltavex.meltavex2.cloud.mapper.BYJSONMapperAdapter;
import com.meltavex.meltavex2.model.BYAuthority;
import com.meltavex.meltavex2.model.BYUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the connector's user from the server, with the authorities (rights) it holds.
 */
public class BYUserCloudService extends BYAbstractCloudService<BYUser, BYUser> {

    public BYUserCloudService(BYRESTConnector restConnector) {
        super(restConnector);
    }

    /**
     * GET /User/{cloudId} of the connector's default user.
     */
    public void loadUser(BYEntityReceiver<BYUser> receiver) throws Exception {
        // The connector must already hold a default user, since its cloud id forms the path.
        requestResource("/User/" + restConnector.getDefaultUser().getCloudId(), receiver);
    }

    /**
     * Maps {"userID":"..","username":"..","anonymous":false,"authorities":[{"name":"FEATURE_AD_FREE"}]}.
     * An authority may also be given as its bare name.
     */
    @Override
    protected BYJSONMapper<BYUser> createJSONMapper() {
        return new BYJSONMapperAdapter<BYUser>() {
            @Override
            public BYUser entityFromJSON(JSONObject json) {
                BYUser user = new BYUser();
                // With the null fallback a missing id or username stays null instead of an empty
                // string.
                user.setCloudId(json.optString("userID", null));
                user.setUsername(json.optString("username", null));
                user.setAnonymous(json.optBoolean("anonymous", false));

                List<BYAuthority> authorities = new ArrayList<>();
                JSONArray array = json.optJSONArray("authorities");
                // A missing "authorities" array leaves the loop unrun, so the user gets an empty
                // list, never null.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    BYAuthority authority = new BYAuthority();
                    // An element that is an object gives its "name", "" if that key is missing; a
                    // plain string element is the name itself, e.g. ["FEATURE_AD_FREE"] gives
                    // FEATURE_AD_FREE.
                    authority.setName(object != null ? object.optString("name") : array.optString(i));
                    authorities.add(authority);
                }
                user.setAuthorities(authorities);
                return user;
            }
        };
    }
}

package com.meltavex.meltavex2.authorization;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYAuthority;
import com.meltavex.meltavex2.model.BYFeatureType;
import com.meltavex.meltavex2.model.BYUser;

/**
 * Answers whether the stored user holds a right. The rights come from the server (user download
 * and RoleCheckWorker).
 */
public class BYAuthorityManager {

    private static final BYAuthorityManager instance = new BYAuthorityManager();

    private BYAuthorityManager() {
    }

    public static BYAuthorityManager getInstance() {
        return instance;
    }

    /**
     * True if the stored user holds an authority named like the feature; false without a user.
     */
    public boolean hasUserRightOf(BYFeatureType featureType) {
        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        if (user == null || user.getAuthorities() == null) {
            return false;
        }
        for (BYAuthority authority : user.getAuthorities()) {
            if (featureType.name().equals(authority.getName())) {
                return true;
            }
        }
        return false;
    }
}

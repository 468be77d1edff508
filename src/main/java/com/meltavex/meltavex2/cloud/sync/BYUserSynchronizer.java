package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.BYUserCloudService;
import com.meltavex.meltavex2.model.BYAuthority;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.dao.BYUserDAO;

/**
 * Loads the user from the server (GET /User/{cloudId}) and stores the rights (authorities) it
 * holds now, so rights bought or expired since the last sync take effect.
 */
public class BYUserSynchronizer extends BYAbstractSynchronizer<BYUser> {

    public BYUserSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        new BYUserCloudService(connector).loadUser(this);
    }

    @Override
    protected void saveEntity(BYUser cloudUser) {
        BYUserDAO userDAO = MeltaVex2.dataManager().getUserDAO();
        userDAO.deleteAuthorities();
        for (BYAuthority authority : cloudUser.getAuthorities()) {
            userDAO.saveAuthority(authority);
        }
    }
}

package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYUser;

/**
 * Downloads the user and the rights (authorities) it holds changed on the server since the last sync.
 */
public class BYUserSynchronizer extends BYAbstractSynchronizer<BYUser> {

    public BYUserSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void saveEntity(BYUser entity) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

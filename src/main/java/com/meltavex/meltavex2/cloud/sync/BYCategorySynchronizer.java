package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYCategory;

/**
 * Downloads the categories changed on the server since the last sync.
 */
public class BYCategorySynchronizer extends BYAbstractSynchronizer<BYCategory> {

    public BYCategorySynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void saveEntity(BYCategory entity) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYLearnHistory;

/**
 * Downloads the learn history changed on the server since the last sync.
 */
public class BYLearnHistorySynchronizer extends BYAbstractSynchronizer<BYLearnHistory> {

    public BYLearnHistorySynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void saveEntity(BYLearnHistory entity) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

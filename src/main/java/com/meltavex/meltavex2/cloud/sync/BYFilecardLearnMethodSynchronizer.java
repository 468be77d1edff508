package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYFilecardLearnMethod;

/**
 * Downloads the filecards' learn method states changed on the server since the last sync.
 */
public class BYFilecardLearnMethodSynchronizer extends BYAbstractSynchronizer<BYFilecardLearnMethod> {

    public BYFilecardLearnMethodSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void saveEntity(BYFilecardLearnMethod entity) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

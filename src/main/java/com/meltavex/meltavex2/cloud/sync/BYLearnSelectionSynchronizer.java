package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYLearnSelection;

/**
 * Downloads the learn selections changed on the server since the last sync.
 */
public class BYLearnSelectionSynchronizer extends BYAbstractSynchronizer<BYLearnSelection> {

    public BYLearnSelectionSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void saveEntity(BYLearnSelection entity) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYFilecard;

/**
 * Downloads the filecards changed on the server since the last sync.
 */
public class BYFilecardSynchronizer extends BYAbstractSynchronizer<BYFilecard> {

    private final boolean tableWasEmpty;

    /**
     * @param tableWasEmpty whether the local table was empty when the sync began
     */
    public BYFilecardSynchronizer(boolean tableWasEmpty, BYSynchronizerListener listener) {
        super(listener);
        this.tableWasEmpty = tableWasEmpty;
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void saveEntity(BYFilecard entity) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYMedia;

/**
 * Downloads the media and their files changed on the server since the last sync.
 */
public class BYMediaSynchronizer extends BYAbstractSynchronizer<BYMedia> {

    private final boolean tableWasEmpty;

    /**
     * @param tableWasEmpty whether the local table was empty when the sync began
     */
    public BYMediaSynchronizer(boolean tableWasEmpty, BYSynchronizerListener listener) {
        super(listener);
        this.tableWasEmpty = tableWasEmpty;
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void saveEntity(BYMedia entity) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

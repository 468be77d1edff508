package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYFilecardStatistics;

/**
 * Downloads the filecard statistics changed on the server since the last sync.
 */
public class BYFilecardStatisticsSynchronizer extends BYAbstractSynchronizer<BYFilecardStatistics> {

    public BYFilecardStatisticsSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void saveEntity(BYFilecardStatistics entity) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

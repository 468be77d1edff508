/*
 * Plugs learn history into the generic entity download: the base class gets the entity name and
 * its mapper, and store writes each decoded row back.
 */
package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYLearnHistoryMapper;
import com.meltavex.meltavex2.model.BYLearnHistory;

/**
 * Downloads the learn history changed on the server since the last sync.
 */
public class BYLearnHistorySynchronizer extends BYEntitySynchronizer<BYLearnHistory> {

    public BYLearnHistorySynchronizer(BYSynchronizerListener listener) {
        super("LearnHistory", new BYLearnHistoryMapper(), listener);
    }

    @Override
    protected void store(BYLearnHistory downloaded, long localId) {
        // The local id is set on the row before the update so that the update writes to the record
        // under that id.
        downloaded.setLearnHistoryId(localId);
        MeltaVex2.dataManager().getLearnHistoryDAO().updateLearnHistory(downloaded);
    }
}

package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYFilecardMapper;
import com.meltavex.meltavex2.model.BYFilecard;

/**
 * Downloads the filecards changed on the server since the last sync, with their choices or gaps.
 */
public class BYFilecardSynchronizer extends BYEntitySynchronizer<BYFilecard> {

    /**
     * @param tableWasEmpty whether the local table was empty when the sync began: then all cards
     *                      are loaded
     */
    public BYFilecardSynchronizer(boolean tableWasEmpty, BYSynchronizerListener listener) {
        super("Filecard", new BYFilecardMapper(), tableWasEmpty, listener);
    }

    @Override
    protected void store(BYFilecard downloaded, long localId) {
        downloaded.setFilecardId(localId);
        MeltaVex2.dataManager().getFilecardDAO().storeFilecard(downloaded);
    }
}

package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYFilecardLearnMethodMapper;
import com.meltavex.meltavex2.model.BYFilecardLearnMethod;

/**
 * Downloads the filecards' learn method states changed on the server since the last sync; a card
 * has one state per learn method.
 */
public class BYFilecardLearnMethodSynchronizer extends BYEntitySynchronizer<BYFilecardLearnMethod> {

    public BYFilecardLearnMethodSynchronizer(BYSynchronizerListener listener) {
        super("FilecardLearnMethod", new BYFilecardLearnMethodMapper(), listener);
    }

    @Override
    protected void store(BYFilecardLearnMethod downloaded, long localId) {
        if (downloaded.getFilecardId() != 0) {
            MeltaVex2.dataManager().getFilecardLearnMethodDAO().updateFilecardLearnMethod(downloaded);
        }
    }
}

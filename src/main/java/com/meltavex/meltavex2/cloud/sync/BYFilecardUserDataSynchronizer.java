package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYFilecardUserDataMapper;
import com.meltavex.meltavex2.model.BYFilecardUserData;

/**
 * Downloads the user's filecard data (favourites) changed on the server since the last sync; a
 * card has one such row.
 */
public class BYFilecardUserDataSynchronizer extends BYEntitySynchronizer<BYFilecardUserData> {

    public BYFilecardUserDataSynchronizer(BYSynchronizerListener listener) {
        super("FilecardUserData", new BYFilecardUserDataMapper(), listener);
    }

    @Override
    protected void store(BYFilecardUserData downloaded, long localId) {
        if (downloaded.getFilecardId() != 0) {
            MeltaVex2.dataManager().getFilecardUserDataDAO().storeFilecardUserData(downloaded);
        }
    }
}

package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYFilecardUserDataMapper;
import com.meltavex.meltavex2.model.BYFilecardUserData;

import java.util.List;

/**
 * Sends the changed user data of the filecards (favourites) and stores the cloud ids the server returns.
 */
public class BYFilecardUserDataUploader extends BYEntityUploader<BYFilecardUserData> {

    public BYFilecardUserDataUploader() {
        super("FilecardUserData", new BYFilecardUserDataMapper());
    }

    @Override
    protected List<BYFilecardUserData> loadChanged() {
        return MeltaVex2.dataManager().getFilecardUserDataDAO().loadChangedFilecardUserData();
    }

    @Override
    protected long localId(BYFilecardUserData uploaded) {
        return uploaded.getFilecardUserDataId();
    }
}

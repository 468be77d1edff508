package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYFilecardMapper;
import com.meltavex.meltavex2.model.BYFilecard;

import java.util.List;

/**
 * Sends the changed filecards (after their lessons) and stores the cloud ids the server returns.
 */
public class BYFilecardsUploader extends BYEntityUploader<BYFilecard> {

    public BYFilecardsUploader() {
        super("Filecard", new BYFilecardMapper());
    }

    @Override
    protected List<BYFilecard> loadChanged() {
        return MeltaVex2.dataManager().getFilecardDAO().loadChangedFilecards();
    }

    @Override
    protected long localId(BYFilecard uploaded) {
        return uploaded.getFilecardId();
    }
}

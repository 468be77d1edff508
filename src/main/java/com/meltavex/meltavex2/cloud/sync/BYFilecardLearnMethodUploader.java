/*
 * Hands the filecards' changed learn method states to the generic uploader, which POSTs them to
 * FilecardLearnMethod and marks each answered row uploaded under the id that localId returns.
 */
package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYFilecardLearnMethodMapper;
import com.meltavex.meltavex2.model.BYFilecardLearnMethod;

import java.util.List;

/**
 * Sends the filecards' changed learn method states and stores the cloud ids the server returns.
 */
public class BYFilecardLearnMethodUploader extends BYEntityUploader<BYFilecardLearnMethod> {

    public BYFilecardLearnMethodUploader() {
        super("FilecardLearnMethod", new BYFilecardLearnMethodMapper());
    }

    @Override
    protected List<BYFilecardLearnMethod> loadChanged() {
        // An empty result means no request is sent for this kind.
        return MeltaVex2.dataManager().getFilecardLearnMethodDAO().loadChangedFilecardLearnMethods();
    }

    @Override
    protected long localId(BYFilecardLearnMethod uploaded) {
        return uploaded.getFilecardLearnMethodId();
    }
}

/*
 * Gives the generic entity upload its two learn history hooks: which rows to send and how to read
 * each row's local key.
 */
package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYLearnHistoryMapper;
import com.meltavex.meltavex2.model.BYLearnHistory;

import java.util.List;

/**
 * Sends the changed learn history and stores the cloud ids the server returns.
 */
public class BYLearnHistoryUploader extends BYEntityUploader<BYLearnHistory> {

    public BYLearnHistoryUploader() {
        super("LearnHistory", new BYLearnHistoryMapper());
    }

    @Override
    protected List<BYLearnHistory> loadChanged() {
        // The DAO's change query alone decides which learn history rows go up in this round.
        return MeltaVex2.dataManager().getLearnHistoryDAO().loadChangedLearnHistories();
    }

    @Override
    protected long localId(BYLearnHistory uploaded) {
        // The local key of a sent row, read by the base upload for each entity it handles.
        return uploaded.getLearnHistoryId();
    }
}

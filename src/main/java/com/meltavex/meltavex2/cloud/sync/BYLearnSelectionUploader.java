/*
 * Supplies the learn selection hooks of the generic upload: the rows the DAO marks as changed, and
 * the local key of each row.
 */
package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYLearnSelectionMapper;
import com.meltavex.meltavex2.model.BYLearnSelection;

import java.util.List;

/**
 * Sends the changed learn selections and stores the cloud ids the server returns.
 */
public class BYLearnSelectionUploader extends BYEntityUploader<BYLearnSelection> {

    public BYLearnSelectionUploader() {
        super("LearnSelection", new BYLearnSelectionMapper());
    }

    @Override
    protected List<BYLearnSelection> loadChanged() {
        // Whatever this query returns is sent in this round; an empty list leaves nothing to send.
        return MeltaVex2.dataManager().getLearnSelectionDAO().loadChangedLearnSelections();
    }

    @Override
    protected long localId(BYLearnSelection uploaded) {
        // The base upload reads this key for each learn selection it has sent.
        return uploaded.getLearnSelectionId();
    }
}

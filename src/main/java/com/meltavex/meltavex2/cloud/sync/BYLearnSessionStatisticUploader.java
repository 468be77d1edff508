/*
 * Connects session statistics to the generic upload: this class only names the entity, picks its
 * mapper and says which rows to send and how to read each row's local key.
 */
package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYLearnSessionStatisticMapper;
import com.meltavex.meltavex2.model.BYLearnSessionStatistic;

import java.util.List;

/**
 * Sends the new learn session statistics and stores the cloud ids the server returns.
 */
public class BYLearnSessionStatisticUploader extends BYEntityUploader<BYLearnSessionStatistic> {

    public BYLearnSessionStatisticUploader() {
        super("LearnSessionStatistic", new BYLearnSessionStatisticMapper());
    }

    @Override
    protected List<BYLearnSessionStatistic> loadChanged() {
        // The DAO picks the statistics rows that count as changed; only those go up.
        return MeltaVex2.dataManager().getLearnSessionStatisticDAO().loadChangedLearnSessionStatistics();
    }

    @Override
    protected long localId(BYLearnSessionStatistic uploaded) {
        // The local key of a sent statistic, which the base upload asks for per entity.
        return uploaded.getLearnSessionStatisticId();
    }
}

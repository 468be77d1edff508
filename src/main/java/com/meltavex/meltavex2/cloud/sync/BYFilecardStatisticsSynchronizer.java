/*
 * Writes downloaded filecard statistics into local rows; only rows the generic synchronizer keeps
 * after its deletion and local-change checks arrive here.
 */
package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYFilecardStatisticsMapper;
import com.meltavex.meltavex2.model.BYFilecardStatistics;

/**
 * Downloads the filecard statistics changed on the server since the last sync.
 */
public class BYFilecardStatisticsSynchronizer extends BYEntitySynchronizer<BYFilecardStatistics> {

    public BYFilecardStatisticsSynchronizer(BYSynchronizerListener listener) {
        super("FilecardStatistics", new BYFilecardStatisticsMapper(), listener);
    }

    @Override
    protected void store(BYFilecardStatistics downloaded, long localId) {
        // A filecard id of 0 means the JSON named no card or its cloud id resolved to no local
        // row, so the statistics are skipped.
        if (downloaded.getFilecardId() != 0) {
            downloaded.setFilecardStatisticsId(localId);
            MeltaVex2.dataManager().getFilecardStatisticsDAO().updateFilecardStatistics(downloaded);
        }
    }
}

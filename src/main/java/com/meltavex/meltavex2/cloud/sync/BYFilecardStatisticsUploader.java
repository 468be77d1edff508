/*
 * Feeds the changed filecard statistics to the generic uploader: loadChanged picks the rows, the
 * mapper turns each into JSON, and localId names the row that markUploaded updates with the
 * server's cloud id and change time.
 */
package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYFilecardStatisticsMapper;
import com.meltavex.meltavex2.model.BYFilecardStatistics;

import java.util.List;

/**
 * Sends the changed filecard statistics and stores the cloud ids the server returns.
 */
public class BYFilecardStatisticsUploader extends BYEntityUploader<BYFilecardStatistics> {

    public BYFilecardStatisticsUploader() {
        super("FilecardStatistics", new BYFilecardStatisticsMapper());
    }

    @Override
    protected List<BYFilecardStatistics> loadChanged() {
        return MeltaVex2.dataManager().getFilecardStatisticsDAO().loadChangedFilecardStatistics();
    }

    @Override
    protected long localId(BYFilecardStatistics uploaded) {
        return uploaded.getFilecardStatisticsId();
    }
}

/*
 * Supplies answer statistics to the generic uploader, which POSTs the rows from loadChanged to the
 * AnswerStatistics resource and, for each answered row, records its cloud id under the id that
 * localId returns.
 */
package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYAnswerStatisticsMapper;
import com.meltavex.meltavex2.model.BYAnswerStatistics;

import java.util.List;

/**
 * Sends the new answer statistics and stores the cloud ids the server returns.
 */
public class BYAnswerStatisticsUploader extends BYEntityUploader<BYAnswerStatistics> {

    public BYAnswerStatisticsUploader() {
        super("AnswerStatistics", new BYAnswerStatisticsMapper());
    }

    @Override
    protected List<BYAnswerStatistics> loadChanged() {
        return MeltaVex2.dataManager().getAnswerStatisticsDAO().loadChangedAnswerStatistics();
    }

    @Override
    protected long localId(BYAnswerStatistics uploaded) {
        // This local id, not the cloud id, keys the row in markUploaded.
        return uploaded.getAnswerStatisticsId();
    }
}

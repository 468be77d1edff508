/*
 * Plugs answer statistics details into the generic uploader: the kind name sets the upload URL and
 * the sync DAO key, loadChanged supplies the rows to POST, and localId tells markUploaded which
 * row receives the returned cloud id.
 */
package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYAnswerStatisticsDetailsMapper;
import com.meltavex.meltavex2.model.BYAnswerStatisticsDetails;

import java.util.List;

/**
 * Sends the new answer statistics details and stores the cloud ids the server returns.
 */
public class BYAnswerStatisticsDetailsUploader extends BYEntityUploader<BYAnswerStatisticsDetails> {

    public BYAnswerStatisticsDetailsUploader() {
        super("AnswerStatisticsDetails", new BYAnswerStatisticsDetailsMapper());
    }

    @Override
    protected List<BYAnswerStatisticsDetails> loadChanged() {
        // An empty list makes the base upload send nothing.
        return MeltaVex2.dataManager().getAnswerStatisticsDetailsDAO().loadChangedAnswerStatisticsDetails();
    }

    @Override
    protected long localId(BYAnswerStatisticsDetails uploaded) {
        return uploaded.getAnswerStatisticsDetailsId();
    }
}

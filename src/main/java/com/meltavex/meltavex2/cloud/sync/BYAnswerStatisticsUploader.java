package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYAnswerStatistics;

import org.json.JSONObject;

/**
 * Sends the new answer statistics and stores the cloud ids the server returns.
 */
public class BYAnswerStatisticsUploader extends BYAbstractUploader<BYAnswerStatistics> {

    @Override
    public void beginUpload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void didUpload(BYAnswerStatistics entity, JSONObject answer) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYAnswerStatisticsDetails;

import org.json.JSONObject;

/**
 * Sends the new answer statistics details and stores the cloud ids the server returns.
 */
public class BYAnswerStatisticsDetailsUploader extends BYAbstractUploader<BYAnswerStatisticsDetails> {

    @Override
    public void beginUpload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void didUpload(BYAnswerStatisticsDetails entity, JSONObject answer) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

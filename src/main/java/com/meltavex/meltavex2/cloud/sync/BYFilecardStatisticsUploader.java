package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYFilecardStatistics;

import org.json.JSONObject;

/**
 * Sends the changed filecard statistics and stores the cloud ids the server returns.
 */
public class BYFilecardStatisticsUploader extends BYAbstractUploader<BYFilecardStatistics> {

    @Override
    public void beginUpload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void didUpload(BYFilecardStatistics entity, JSONObject answer) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

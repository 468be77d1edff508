package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYLearnSessionStatistic;

import org.json.JSONObject;

/**
 * Sends the new learn session statistics and stores the cloud ids the server returns.
 */
public class BYLearnSessionStatisticUploader extends BYAbstractUploader<BYLearnSessionStatistic> {

    @Override
    public void beginUpload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void didUpload(BYLearnSessionStatistic entity, JSONObject answer) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

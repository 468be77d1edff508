package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYLearnHistory;

import org.json.JSONObject;

/**
 * Sends the new learn history and stores the cloud ids the server returns.
 */
public class BYLearnHistoryUploader extends BYAbstractUploader<BYLearnHistory> {

    @Override
    public void beginUpload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void didUpload(BYLearnHistory entity, JSONObject answer) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYFilecardLearnMethod;

import org.json.JSONObject;

/**
 * Sends the changed learn method states of the filecards and stores the cloud ids the server returns.
 */
public class BYFilecardLearnMethodUploader extends BYAbstractUploader<BYFilecardLearnMethod> {

    @Override
    public void beginUpload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void didUpload(BYFilecardLearnMethod entity, JSONObject answer) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

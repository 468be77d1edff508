package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;

import org.json.JSONObject;

/**
 * Sends the changed user data of the filecards (e.g. favourites) and stores the cloud ids the server returns.
 */
public class BYFilecardUserDataUploader extends BYAbstractUploader<JSONObject> {

    @Override
    public void beginUpload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void didUpload(JSONObject entity, JSONObject answer) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

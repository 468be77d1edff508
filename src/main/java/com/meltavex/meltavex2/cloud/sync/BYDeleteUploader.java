package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYSyncEntity;

import org.json.JSONObject;

/**
 * Sends the deletions of all entity types (first, so the server drops them before new rows arrive) and stores the cloud ids the server returns.
 */
public class BYDeleteUploader extends BYAbstractUploader<BYSyncEntity> {

    @Override
    public void beginUpload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void didUpload(BYSyncEntity entity, JSONObject answer) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

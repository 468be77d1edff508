package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;

import org.json.JSONObject;

/**
 * Downloads the settings changed on the server since the last sync.
 */
public class BYSettingSynchronizer extends BYAbstractSynchronizer<JSONObject> {

    public BYSettingSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void saveEntity(JSONObject entity) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

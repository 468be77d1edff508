package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;

import org.json.JSONObject;

/**
 * Downloads the prediction weights changed on the server since the last sync.
 */
public class BYPredictionWeightSynchronizer extends BYAbstractSynchronizer<JSONObject> {

    public BYPredictionWeightSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("prediction: not in this build");
    }

    @Override
    protected void saveEntity(JSONObject entity) throws Exception {
        throw new UnsupportedOperationException("prediction: not in this build");
    }
}

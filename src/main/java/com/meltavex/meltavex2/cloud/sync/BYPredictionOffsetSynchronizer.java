package com.meltavex.meltavex2.cloud.sync;

import org.json.JSONObject;

/**
 * Downloads the prediction offsets changed on the server since the last sync.
 */
public class BYPredictionOffsetSynchronizer extends BYPredictionSynchronizer<JSONObject> {

    public BYPredictionOffsetSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }
}

package com.meltavex.meltavex2.cloud.sync;

import org.json.JSONObject;

/**
 * Downloads the prediction normalization values changed on the server since the last sync.
 */
public class BYPredictionNormalizeSynchronizer extends BYPredictionSynchronizer<JSONObject> {

    public BYPredictionNormalizeSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }
}

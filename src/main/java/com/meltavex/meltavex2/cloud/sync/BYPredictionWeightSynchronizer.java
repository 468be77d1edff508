package com.meltavex.meltavex2.cloud.sync;

import org.json.JSONObject;

/**
 * Downloads the prediction weights changed on the server since the last sync.
 */
public class BYPredictionWeightSynchronizer extends BYPredictionSynchronizer<JSONObject> {

    public BYPredictionWeightSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }
}

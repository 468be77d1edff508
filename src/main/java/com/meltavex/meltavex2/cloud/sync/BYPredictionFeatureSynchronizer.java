package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.model.BYPredictionFeature;

/**
 * Downloads the prediction features changed on the server since the last sync.
 */
public class BYPredictionFeatureSynchronizer extends BYPredictionSynchronizer<BYPredictionFeature> {

    public BYPredictionFeatureSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }
}

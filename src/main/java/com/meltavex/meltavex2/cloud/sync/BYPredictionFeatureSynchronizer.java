package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYPredictionFeature;

/**
 * Downloads the prediction features changed on the server since the last sync.
 */
public class BYPredictionFeatureSynchronizer extends BYAbstractSynchronizer<BYPredictionFeature> {

    public BYPredictionFeatureSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("prediction: not in this build");
    }

    @Override
    protected void saveEntity(BYPredictionFeature entity) throws Exception {
        throw new UnsupportedOperationException("prediction: not in this build");
    }
}

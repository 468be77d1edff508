package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;

/**
 * Base of the prediction synchronizers. Prediction is off in this build
 * (ENABLE_POWER_PREDICTION and ENABLE_LONG_TERM_PREDICTION), so the service never runs them.
 */
public abstract class BYPredictionSynchronizer<T> extends BYAbstractSynchronizer<T> {

    protected BYPredictionSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("prediction: not in this build");
    }

    @Override
    protected void saveEntity(T entity) throws Exception {
        throw new UnsupportedOperationException("prediction: not in this build");
    }
}

package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.model.BYPredictionFeature;

import org.json.JSONObject;

/**
 * Reads the prediction features of a sync answer. Prediction is off in this build
 * (ENABLE_POWER_PREDICTION and ENABLE_LONG_TERM_PREDICTION are false), so nothing reads them.
 */
public class BYJSONReaderPredictionFeature extends BYJSONMapperAdapter<BYPredictionFeature> {

    @Override
    public BYPredictionFeature entityFromJSON(JSONObject json) {
        throw new UnsupportedOperationException("prediction: not in this build");
    }
}

package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * A feature of the learning-success prediction. Prediction is switched off in this build
 * (ENABLE_POWER_PREDICTION, ENABLE_LONG_TERM_PREDICTION), so nothing stores these.
 */
public class BYPredictionFeature implements Serializable {
}

package com.meltavex.meltavex2.cloud.sync;

import org.json.JSONObject;

/**
 * Downloads the lesson predictions changed on the server since the last sync.
 */
public class BYPredictionLessonSynchronizer extends BYPredictionSynchronizer<JSONObject> {

    public BYPredictionLessonSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }
}

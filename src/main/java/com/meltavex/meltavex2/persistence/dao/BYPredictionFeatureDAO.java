package com.meltavex.meltavex2.persistence.dao;

import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Prediction features. Prediction is switched off in this build and the device stores none.
 */
public class BYPredictionFeatureDAO extends BYAbstractDAO {

    public BYPredictionFeatureDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /** Writes the device's prediction features for the sync request: none, an empty list. */
    public void getPredictionFeatureForSync(OutputStream os) throws IOException {
        os.write("[]".getBytes(StandardCharsets.UTF_8));
    }
}

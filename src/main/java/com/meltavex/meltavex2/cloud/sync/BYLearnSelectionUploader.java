package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYLearnSelection;

import org.json.JSONObject;

/**
 * Sends the changed learn selections and stores the cloud ids the server returns.
 */
public class BYLearnSelectionUploader extends BYAbstractUploader<BYLearnSelection> {

    @Override
    public void beginUpload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void didUpload(BYLearnSelection entity, JSONObject answer) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYCategory;

import org.json.JSONObject;

/**
 * Sends the changed categories and stores the cloud ids the server returns.
 */
public class BYCategoriesUploader extends BYAbstractUploader<BYCategory> {

    @Override
    public void beginUpload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void didUpload(BYCategory entity, JSONObject answer) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

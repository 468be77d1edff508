package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYGlossary;

/**
 * Downloads the glossary entries changed on the server since the last sync.
 */
public class BYGlossarySynchronizer extends BYAbstractSynchronizer<BYGlossary> {

    public BYGlossarySynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void saveEntity(BYGlossary entity) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

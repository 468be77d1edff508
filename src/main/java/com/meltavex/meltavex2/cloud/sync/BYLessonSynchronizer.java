package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYLesson;

/**
 * Downloads the lessons changed on the server since the last sync.
 */
public class BYLessonSynchronizer extends BYAbstractSynchronizer<BYLesson> {

    public BYLessonSynchronizer(BYSynchronizerListener listener) {
        super(listener);
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }

    @Override
    protected void saveEntity(BYLesson entity) throws Exception {
        throw new UnsupportedOperationException("sync: issue 5");
    }
}

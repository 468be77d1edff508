package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.mapper.BYLessonMapper;
import com.meltavex.meltavex2.model.BYLesson;

import java.util.List;

/**
 * Sends the changed lessons and stores the cloud ids the server returns. A sub-lesson goes up
 * once its super lesson has a cloud id, so the lessons go up one level per round.
 */
public class BYLessonsUploader extends BYEntityUploader<BYLesson> {

    public BYLessonsUploader() {
        super("Lesson", new BYLessonMapper());
    }

    /** Most levels of sub-lessons sent in one sync. */
    private static final int MAX_LEVELS = 100;

    @Override
    public void beginUpload(BYRESTConnector connector) throws Exception {
        for (int level = 0; level < MAX_LEVELS && !loadChanged().isEmpty(); level++) {
            super.beginUpload(connector);
        }
    }

    @Override
    protected List<BYLesson> loadChanged() {
        return MeltaVex2.dataManager().getLessonDAO().loadChangedLessons();
    }

    @Override
    protected long localId(BYLesson uploaded) {
        return uploaded.getLessonId();
    }
}

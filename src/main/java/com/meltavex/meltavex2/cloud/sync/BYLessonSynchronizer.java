package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYLessonMapper;
import com.meltavex.meltavex2.model.BYLesson;

/**
 * Downloads the lessons changed on the server since the last sync. A sub-lesson may arrive
 * before its super lesson; once all are stored they are linked.
 */
public class BYLessonSynchronizer extends BYEntitySynchronizer<BYLesson> {

    public BYLessonSynchronizer(BYSynchronizerListener listener) {
        super("Lesson", new BYLessonMapper(), listener);
    }

    @Override
    protected void store(BYLesson downloaded, long localId) {
        downloaded.setLessonId(localId);
        if (localId == 0) {
            MeltaVex2.dataManager().getLessonDAO().saveLesson(downloaded);
        } else {
            MeltaVex2.dataManager().getLessonDAO().updateLesson(downloaded);
        }
    }

    @Override
    public void didFinishLoading() {
        MeltaVex2.dataManager().getLessonDAO().linkSuperLessons();
    }
}

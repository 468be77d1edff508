package com.meltavex.meltavex2.ui.statistics;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYLesson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Figures of one statistics section, worked out from the stored learn data when the data source
 * is created and passed to BYStatisticsActivity as an intent extra.
 */
abstract class BYStatisticsDataSource implements Serializable {

    static final long DAY_MS = 24L * 60 * 60 * 1000;

    abstract int getTitle();

    /**
     * One line of text per figure.
     */
    abstract List<String> getRows(Context context);

    /**
     * The cards of a lesson and its sub-lessons, of a category, or (both null) of every category,
     * with their boxes for the learn method.
     */
    static List<BYFilecardRepresentation> loadFilecards(int learnMethodId, BYCategory category, BYLesson lesson) {
        List<Long> lessonIds = new ArrayList<>();
        if (lesson != null) {
            collectLessonIds(lesson, lessonIds);
        } else {
            List<BYCategory> categories = new ArrayList<>();
            if (category != null) {
                categories.add(category);
            } else {
                categories.addAll(MeltaVex2.dataManager().getCategoryDAO().loadCategories(true));
            }
            for (BYCategory cat : categories) {
                for (BYLesson topLesson : MeltaVex2.dataManager().getLessonDAO().loadLessons(cat, false)) {
                    collectLessonIds(topLesson, lessonIds);
                }
            }
        }
        if (lessonIds.isEmpty()) {
            return new ArrayList<>();
        }
        return MeltaVex2.dataManager().getFilecardLearnMethodDAO()
                .loadFilecardRepresentations(lessonIds, learnMethodId, false);
    }

    private static void collectLessonIds(BYLesson lesson, List<Long> ids) {
        ids.add(lesson.getLessonId());
        for (BYLesson subLesson : MeltaVex2.dataManager().getLessonDAO().loadLessons(lesson, false)) {
            collectLessonIds(subLesson, ids);
        }
    }
}

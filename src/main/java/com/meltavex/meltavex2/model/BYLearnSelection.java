package com.meltavex.meltavex2.model;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.ui.list.BYLessonsListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The lessons of one category the user chose to learn with one learn method. The id list is
 * live: callers edit it in place and then save the selection.
 */
public class BYLearnSelection extends BYSyncEntity {

    private long learnSelectionId;
    private long categoryId;
    private int learnMethodId;
    private ArrayList<Long> lessonIds = new ArrayList<>();

    public long getLearnSelectionId() {
        return learnSelectionId;
    }

    public void setLearnSelectionId(long learnSelectionId) {
        this.learnSelectionId = learnSelectionId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public int getLearnMethodId() {
        return learnMethodId;
    }

    public void setLearnMethodId(int learnMethodId) {
        this.learnMethodId = learnMethodId;
    }

    public List<Long> getLessonIds() {
        return lessonIds;
    }

    public void setLessonIds(List<Long> lessonIds) {
        this.lessonIds = lessonIds != null ? new ArrayList<>(lessonIds) : new ArrayList<Long>();
    }

    /** Selects every lesson below the given one (not the lesson itself). */
    public void addRecursiveSelectionOfSublessons(BYLesson lesson) {
        for (Long id : loadSubLessonIds(lesson)) {
            if (!lessonIds.contains(id)) {
                lessonIds.add(id);
            }
        }
    }

    /** Deselects every lesson below the given one (not the lesson itself). */
    public void removeRecursiveSelectionOfSublessons(BYLesson lesson) {
        lessonIds.removeAll(loadSubLessonIds(lesson));
    }

    /** How many of the lessons below the given one are selected. */
    public BYLessonsListItem.SubLessonLearnSelection getSublessonLearnSelectionState(BYLesson lesson) {
        List<Long> subLessonIds = loadSubLessonIds(lesson);
        if (subLessonIds.isEmpty()) {
            return BYLessonsListItem.SubLessonLearnSelection.NOSUBLESSONS;
        }
        int selected = 0;
        for (Long id : subLessonIds) {
            if (lessonIds.contains(id)) {
                selected++;
            }
        }
        if (selected == 0) {
            return BYLessonsListItem.SubLessonLearnSelection.NOTHINGSELECTED;
        }
        return selected == subLessonIds.size()
                ? BYLessonsListItem.SubLessonLearnSelection.ALLSELECTED
                : BYLessonsListItem.SubLessonLearnSelection.SOMESELECTED;
    }

    private static List<Long> loadSubLessonIds(BYLesson lesson) {
        List<Long> ids = new ArrayList<>();
        for (BYLesson subLesson : MeltaVex2.dataManager().getLessonDAO().loadLessons(lesson, false)) {
            ids.add(subLesson.getLessonId());
            ids.addAll(loadSubLessonIds(subLesson));
        }
        return ids;
    }
}

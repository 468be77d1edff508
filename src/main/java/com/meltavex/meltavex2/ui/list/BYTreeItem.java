package com.meltavex.meltavex2.ui.list;

import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLesson;

/**
 * Value of one lesson node in the learn selection tree (the lesson of a category, for one learn
 * method).
 */
public class BYTreeItem {

    private final BYCategory category;
    private final BYLesson lesson;
    private final int learnMethodId;

    public BYTreeItem(BYCategory category, BYLesson lesson, int learnMethodId) {
        this.category = category;
        this.lesson = lesson;
        this.learnMethodId = learnMethodId;
    }

    public long getLessonId() {
        return lesson.getLessonId();
    }

    public String getLessonName() {
        return lesson.getDisplayName();
    }
}

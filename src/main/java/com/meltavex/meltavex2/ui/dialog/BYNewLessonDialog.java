package com.meltavex.meltavex2.ui.dialog;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.BYListActivity;

/**
 * Names a new lesson and hands it to the activity, which adds the lesson to the category or lesson
 * open in its list.
 */
public class BYNewLessonDialog extends BYNewItemDialog {

    private final BYListActivity activity;

    public BYNewLessonDialog(BYListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected int getTitleResource() {
        return R.string.dialog_new_lesson_title;
    }

    @Override
    protected void save(String name) {
        activity.addLesson(name);
    }
}

package com.meltavex.meltavex2.ui.list;

import android.app.Activity;

import com.meltavex.meltavex2.R;

/**
 * "New lesson" row; a click asks BYListActivity to create a lesson.
 */
public class BYNewLessonListItem extends BYNewListItem {

    public BYNewLessonListItem(Activity activity) {
        super(activity, R.string.listitem_new_lesson);
    }

    @Override
    public void onClick() {
        getListActivity().addNewLesson();
    }
}

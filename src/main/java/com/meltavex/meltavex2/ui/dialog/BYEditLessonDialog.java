/*
 * Renames a lesson in a dialog built on BYListenerAlertDialog. The constructor keeps the activity
 * and the lesson and sets callablePositive to call the activity's updateLesson with that lesson.
 * onCreateView adds a title, cancel and save buttons, and a text field holding the current name.
 * performPositiveOnClick accepts only a non-empty trimmed name, updates the lesson object with it
 * and then calls the parent's handling.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.BYListActivity;

import java.util.concurrent.Callable;

public class BYEditLessonDialog extends BYListenerAlertDialog {

    private BYListActivity activity;

    private BYLesson lesson;
    private EditText lessonNameTextField;

    public BYEditLessonDialog(final BYListActivity activity, final BYLesson lesson) {

        super();

        this.activity = activity;
        this.lesson = lesson;
        this.callablePositive = new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                activity.updateLesson(lesson);
                return null;
            }
        };
        this.dismiss = true;
        this.cancelable = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.setTitle(getString(R.string.dialog_edit_lesson_title));
        super.setNegativeButton(getString(android.R.string.cancel));
        super.setPositiveButton(getString(R.string.save));
        super.setCustomView(R.layout.dialog_new_lesson_or_category,
                new BYAlertDialog.BYViewStubHandler() {

                    @Override
                    public void onPostInflation(final View inflatedView) {

                        lessonNameTextField = inflatedView.findViewById(R.id.new_lesson_or_category_edit_text);
                        lessonNameTextField.setText(lesson.getName());
                        // The cursor is placed after the last character of the name, for example
                        // position 6 for "Unit 1".
                        lessonNameTextField.setSelection(lessonNameTextField.getText().length());
                    }
                });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void performPositiveOnClick(String id) {

        // Whitespace is trimmed, so an entry of only spaces becomes empty and is rejected, and "
        // Unit 1 " is saved as "Unit 1".
        final String lessonName = lessonNameTextField.getText().toString().trim();

        if (!lessonName.equals("")) {

            // Name, changed flag and timestamp are set on the same lesson object that
            // callablePositive passes to updateLesson, before super is called.
            lesson.setName(lessonName);
            lesson.setChanged(true);
            lesson.setLastModified(System.currentTimeMillis());

            super.performPositiveOnClick(id);
        } else {
            // An empty name skips the super call and shows the error text on the field.
            lessonNameTextField.setError(getResources().getString(R.string.error_while_naming));
        }
    }
}

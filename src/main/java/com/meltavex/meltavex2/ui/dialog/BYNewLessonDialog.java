package com.meltavex.meltavex2.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.BYListActivity;

import java.util.concurrent.Callable;

/**
 * Names a new lesson. The positive callable hands the trimmed name to the activity, which adds the
 * lesson to the category or lesson open in its list.
 */
public class BYNewLessonDialog extends BYListenerAlertDialog {

    private BYListActivity activity;

    private EditText lessonNameTextField;
    private String lessonName;

    public BYNewLessonDialog(final BYListActivity activity) {

        super();

        this.activity = activity;
        this.callablePositive = new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                activity.addLesson(lessonName);
                return null;
            }
        };
        this.dismiss = true;
        this.cancelable = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.setTitle(getString(R.string.dialog_new_lesson_title));
        super.setCustomView(R.layout.dialog_new_lesson_or_category,
                new BYAlertDialog.BYViewStubHandler() {

                    @Override
                    public void onPostInflation(final View inflatedView) {

                        lessonNameTextField = (EditText) inflatedView.findViewById(R.id.new_lesson_or_category_edit_text);
                    }
                });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void performPositiveOnClick(String id) {

        final String name = lessonNameTextField.getText().toString().trim();

        if (!name.equals("")) {
            this.lessonName = name;
            super.performPositiveOnClick(id);
        } else {
            // Empty name: the dialog stays open and the field shows the error.
            lessonNameTextField.setError(getResources().getString(R.string.error_while_naming));
        }
    }
}

/*
 * Renames a category in a dialog built on BYListenerAlertDialog. The constructor keeps the
 * activity and the category and sets callablePositive to call the activity's updateCategory with
 * that category. onCreateView adds a title, cancel and save buttons, and a text field filled with
 * the current name. On save, performPositiveOnClick checks the trimmed name and only then changes
 * the category object and passes on to the parent.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.ui.BYListActivity;

import java.util.concurrent.Callable;

public class BYEditCategoryDialog extends BYListenerAlertDialog {

    private BYListActivity activity;

    private BYCategory category;
    private EditText categoryNameTextField;

    public BYEditCategoryDialog(final BYListActivity activity, final BYCategory category) {

        super();

        this.activity = activity;
        this.category = category;
        this.callablePositive = new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                activity.updateCategory(category);
                return null;
            }
        };
        this.dismiss = true;
        this.cancelable = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.setTitle(getString(R.string.dialog_edit_category_title));
        super.setNegativeButton(getString(android.R.string.cancel));
        super.setPositiveButton(getString(R.string.save));
        super.setCustomView(R.layout.dialog_new_lesson_or_category,
                new BYAlertDialog.BYViewStubHandler() {

                    @Override
                    public void onPostInflation(final View inflatedView) {

                        categoryNameTextField = inflatedView.findViewById(R.id.new_lesson_or_category_edit_text);
                        categoryNameTextField.setText(category.getName());
                        // The cursor goes to the end of the filled-in name; for "Verbs" that is
                        // position 5.
                        categoryNameTextField.setSelection(categoryNameTextField.getText().length());

                    }
                });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void performPositiveOnClick(String id) {

        // Trimming turns a blank entry such as three spaces into an empty string, which is
        // rejected; a valid name is stored trimmed, so " Verbs " is saved as "Verbs".
        final String categoryName = categoryNameTextField.getText().toString().trim();

        if (!categoryName.equals("")) {

            // The category object is changed in place before super is called; it is the same
            // object that callablePositive passes to updateCategory.
            category.setName(categoryName);
            category.setChanged(true);
            category.setLastModified(System.currentTimeMillis());

            super.performPositiveOnClick(id);

        } else {
            // For an empty name super is not called, and the field shows the error text instead.
            categoryNameTextField.setError(getResources().getString(R.string.error_while_naming));
        }


    }
}

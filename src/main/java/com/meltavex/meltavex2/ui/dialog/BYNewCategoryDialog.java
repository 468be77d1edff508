package com.meltavex.meltavex2.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.ui.BYListActivity;

import java.util.concurrent.Callable;

/**
 * Names a new category. The list activity has no method that saves a category, so the positive
 * callable saves it here, marked as changed for the next upload, and then reloads the list.
 */
public class BYNewCategoryDialog extends BYListenerAlertDialog {

    private BYListActivity activity;

    private EditText categoryNameTextField;
    private String categoryName;

    public BYNewCategoryDialog(final BYListActivity activity) {

        super();

        this.activity = activity;
        this.callablePositive = new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                final BYCategory category = new BYCategory();
                category.setName(categoryName);
                category.setChanged(true);
                category.setDeleted(false);
                category.setLastModified(System.currentTimeMillis());
                MeltaVex2.dataManager().getCategoryDAO().saveCategory(category);

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        activity.addListViewItems();
                    }
                });
                return null;
            }
        };
        this.dismiss = true;
        this.cancelable = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.setTitle(getString(R.string.dialog_new_category_title));
        super.setCustomView(R.layout.dialog_new_lesson_or_category,
                new BYAlertDialog.BYViewStubHandler() {

                    @Override
                    public void onPostInflation(final View inflatedView) {

                        categoryNameTextField = (EditText) inflatedView.findViewById(R.id.new_lesson_or_category_edit_text);
                    }
                });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void performPositiveOnClick(String id) {

        final String name = categoryNameTextField.getText().toString().trim();

        if (!name.equals("")) {
            this.categoryName = name;
            super.performPositiveOnClick(id);
        } else {
            // Empty name: the dialog stays open and the field shows the error.
            categoryNameTextField.setError(getResources().getString(R.string.error_while_naming));
        }
    }
}

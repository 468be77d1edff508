package com.meltavex.meltavex2.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meltavex.meltavex2.R;

import java.util.concurrent.Callable;

/**
 * Names a new category or lesson: an empty name keeps the dialog open with the error, a name is
 * trimmed and handed to save() on the positive button.
 */
public abstract class BYNewItemDialog extends BYListenerAlertDialog {

    private EditText nameTextField;
    private String name;

    protected BYNewItemDialog() {

        super();

        this.callablePositive = new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                save(name);
                return null;
            }
        };
        this.dismiss = true;
        this.cancelable = true;
    }

    protected abstract int getTitleResource();

    /**
     * Stores the new item; runs off the UI thread.
     */
    protected abstract void save(String name) throws Exception;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.setTitle(getString(getTitleResource()));
        super.setCustomView(R.layout.dialog_new_lesson_or_category,
                new BYAlertDialog.BYViewStubHandler() {

                    @Override
                    public void onPostInflation(final View inflatedView) {

                        nameTextField = inflatedView.findViewById(R.id.new_lesson_or_category_edit_text);
                    }
                });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void performPositiveOnClick(String id) {

        final String typed = nameTextField.getText().toString().trim();

        if (!typed.equals("")) {
            this.name = typed;
            super.performPositiveOnClick(id);
        } else {
            // Empty name: the dialog stays open and the field shows the error.
            nameTextField.setError(getResources().getString(R.string.error_while_naming));
        }
    }
}

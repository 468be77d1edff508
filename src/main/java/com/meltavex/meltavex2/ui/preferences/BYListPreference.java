/*
 * Replaces the stock list preference dialog with a custom layout holding a title, a list and a
 * cancel button, and saves a choice as soon as an item is tapped. onPrepareDialogBuilder strips
 * the builder's own title and buttons so only the layout shows them. A tap records the index,
 * reports a positive click and dismisses; onDialogClosed then stores the entry value at that
 * index.
 */
package com.meltavex.meltavex2.ui.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.meltavex2.R;

public class BYListPreference extends ListPreference implements AdapterView.OnItemClickListener {

    private static final String TAG = BYListPreference.class.getSimpleName();
    /**
     * Index of the chosen entry; -1 when the current value matches no entry.
     */
    private int mClickedDialogEntryIndex;

    public BYListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BYListPreference(Context context) {
        super(context);
    }

    private CharSequence mDialogTitle;

    @Override
    protected View onCreateDialogView() {

        View layout = View.inflate(getContext(), R.layout.list_preference_layout, null);

        mDialogTitle = getDialogTitle();
        if (mDialogTitle == null) {
            // Without a dialog title the preference title is shown.
            mDialogTitle = getTitle();
        }
        ((TextView) layout.findViewById(R.id.dialog_title)).setText(mDialogTitle);
        layout.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null && getDialog().isShowing()) {
                    // No positive click was recorded, so dismissing leads to onDialogClosed(false)
                    // and nothing is saved.
                    getDialog().dismiss();
                }
            }
        });


        ListView list = layout.findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter(getContext(), R.layout.list_preference_item_layout, getEntries()));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Highlights the entry matching the stored value.
        list.setItemChecked(findIndexOfValue(getValue()), true);
        list.setOnItemClickListener(this);

        return layout;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        if ((getEntries() != null) && (getEntryValues() != null)) {

            mClickedDialogEntryIndex = findIndexOfValue(getValue());

            // Null title and buttons stop the AlertDialog from adding its own above and below the
            // custom view.
            builder.setTitle(null);
            builder.setPositiveButton(null,
                    null);
            builder.setNegativeButton(null,
                    null);
            builder.setNeutralButton(null,
                    null);


        } else {
            super.onPrepareDialogBuilder(builder);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        mClickedDialogEntryIndex = position;
        // Recording BUTTON_POSITIVE makes the dismiss below close the dialog as positive; e.g.
        // tapping the third row stores getEntryValues()[2].
        onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        getDialog().dismiss();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The parent's own index is never set here (its onPrepareDialogBuilder is skipped), so it
        // is told the dialog closed negatively and the tapped index below is the only one saved.
        super.onDialogClosed(false);
        if (positiveResult
                && (mClickedDialogEntryIndex >= 0)
                && (getEntryValues() != null)) {
            String value = getEntryValues()[mClickedDialogEntryIndex].toString();
            // A change listener can veto the new value, leaving the old one in place.
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }


}

// Stand-in for the toptoche SearchableSpinner: a Spinner whose tap opens a dialog listing the
// adapter's items with a filter field; picking one selects it in the spinner.
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchableSpinner extends Spinner implements View.OnTouchListener {

    private String title;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** A finished tap opens the searchable list instead of the spinner's own drop-down. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showSearchDialog();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        showSearchDialog();
        return true;
    }

    private void showSearchDialog() {
        final SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        final List<Integer> shownPositions = new ArrayList<>();
        final ArrayAdapter<String> shownItems = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);

        final EditText filterText = new EditText(context);
        filterText.setSingleLine(true);
        ListView listView = new ListView(context);
        listView.setAdapter(shownItems);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(filterText);
        layout.addView(listView);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showMatches(adapter, s.toString(), shownItems, shownPositions);
            }
        });
        listView.setOnItemClickListener((parent, view, which, id) -> {
            setSelection(shownPositions.get(which));
            dialog.dismiss();
        });

        showMatches(adapter, "", shownItems, shownPositions);
        dialog.show();
    }

    /** Lists the adapter items whose text contains the filter, ignoring case. */
    private static void showMatches(SpinnerAdapter adapter, String filter, ArrayAdapter<String> shownItems,
                                    List<Integer> shownPositions) {
        String needle = filter.toLowerCase(Locale.getDefault());
        shownItems.clear();
        shownPositions.clear();
        for (int position = 0; position < adapter.getCount(); position++) {
            String label = String.valueOf(adapter.getItem(position));
            if (label.toLowerCase(Locale.getDefault()).contains(needle)) {
                shownItems.add(label);
                shownPositions.add(position);
            }
        }
    }
}

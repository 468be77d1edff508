package com.meltavex.meltavex2.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYGlossary;

import java.util.ArrayList;
import java.util.List;

/**
 * Glossary of the lesson open in the catalog: one row per term with its definition, or a note
 * when the lesson has none.
 */
public class BYGlossaryActivity extends BYAbstractActivity {

    @Override
    protected int getLayout() {
        return R.layout.contentview_glossary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.glossary_title);

        long lessonId = MeltaVex2.listActivityState().getLessonId();
        List<BYGlossary> entries = lessonId < 0
                ? new ArrayList<BYGlossary>()
                : MeltaVex2.dataManager().getGlossaryDAO().loadGlossary(lessonId);

        ListView listView = findViewById(R.id.glossary_list);
        listView.setEmptyView(findViewById(R.id.glossary_empty));
        listView.setAdapter(new ArrayAdapter<BYGlossary>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                BYGlossary entry = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(entry.getTerm());
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        Html.fromHtml(entry.getDefinition(), Html.FROM_HTML_MODE_LEGACY));
                return row;
            }
        });
    }
}

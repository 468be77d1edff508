/*
 * Builds the statistics screen in code rather than from a layout. For each data-source extra, in a
 * fixed order, it adds a bold heading and one TextView per row to a padded vertical LinearLayout,
 * which is wrapped in a ScrollView. Absent extras are skipped, so a caller can pass any subset of
 * the sections.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.BYAbstractActivity;

/**
 * Statistics screen: the figures of the overview, success, diligence and prospect data sources
 * from the intent extras, each section as a heading and text rows.
 */
public class BYStatisticsActivity extends BYAbstractActivity {

    /**
     * The order of these keys is the order of the sections on screen.
     */
    private static final String[] DATASOURCE_EXTRAS = {
            "OVERVIEW_DATASOURCE", "SUCCESS_DATASOURCE", "DILIGENCE_DATASOURCE", "PROSPECT_DATASOURCE"};

    @Override
    protected int getLayout() {
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.statistics_title);

        // Converts 16 dp to pixels; at density 2.0 this is 32 px, and headings get 32 px above and
        // 16 px below.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        for (String extra : DATASOURCE_EXTRAS) {
            // The figures were already computed when the data source was created; only the row
            // text is formatted here, with this activity as the Context.
            BYStatisticsDataSource dataSource = (BYStatisticsDataSource) getIntent().getSerializableExtra(extra);
            if (dataSource == null) {
                continue;
            }
            TextView heading = new TextView(this);
            heading.setText(dataSource.getTitle());
            heading.setTypeface(Typeface.DEFAULT_BOLD);
            heading.setTextSize(18);
            heading.setPadding(0, padding, 0, padding / 2);
            content.addView(heading);
            // Each row is a plain unstyled TextView, placed directly under its heading.
            for (String row : dataSource.getRows(this)) {
                TextView rowView = new TextView(this);
                rowView.setText(row);
                content.addView(rowView);
            }
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);
    }
}

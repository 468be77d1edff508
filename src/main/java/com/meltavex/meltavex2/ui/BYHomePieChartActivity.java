package com.meltavex.meltavex2.ui;

import android.content.Intent;

/**
 * Home screen variant of the pie-chart builds (PIE_CHART_HOME_SCREEN). The chart itself is not
 * part of this build; it behaves as the plain home screen.
 */
public class BYHomePieChartActivity extends BYHomeActivity {

    /**
     * After a sync the statistics of the catalog are shown.
     */
    public void showStaticsOverviewAfterSync() {
        final Intent intent = new Intent(this, BYListActivity.class);
        intent.putExtra("start", "statistics");
        startActivity(intent);
    }
}

/*
 * Shows the closing screen of the survey and closes it, marking the survey as postponed in
 * BYSurveyHelperClass whether the user taps done or goes back. BYApplication.isTablet decides the
 * setup: tablets get their own layout, and other devices get the SurveyNotTablet theme and are
 * locked to portrait.
 */
package com.meltavex.meltavex2.survey;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.meltavex2.BYApplication;
import com.meltavex.meltavex2.R;

public class BYSurveyDone extends FragmentActivity {

    @BindView(R.id.done_button) Button done_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window the activity
        // builds there.
        if (!BYApplication.isTablet(getApplicationContext())) {
            setTheme(R.style.SurveyNotTablet);
        }
        super.onCreate(savedInstanceState);
        if (BYApplication.isTablet(getApplicationContext())) {
            setContentView(R.layout.activity_bysurvey_done_tablet);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_bysurvey_done);
        }
        // Binding has to follow setContentView, or done_button cannot be found and binding fails.
        ButterKnife.bind(this);
    }

    @OnClick (R.id.done_button)
    void done(){
        BYSurveyHelperClass.setLaterClickedOnSurvey(true);
        finish();
    }

    @Override
    public void onBackPressed() {
        BYSurveyHelperClass.setLaterClickedOnSurvey(true);
        finish();
        super.onBackPressed();
    }
}

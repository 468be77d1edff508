/*
 * Offers the survey to the user. The start button opens BYSurveyAgeActivity and closes this
 * screen, while the later button or going back records the postponement in BYSurveyHelperClass and
 * closes it. Setup follows the same tablet rule as the done screen: a tablet layout, or a
 * portrait-locked phone layout under the SurveyNotTablet theme.
 */
package com.meltavex.meltavex2.survey;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.meltavex2.BYApplication;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.model.BYLearnSession;

public class BYSurveyMainActivity extends FragmentActivity {

    @BindView(R.id.start_button) Button start_button;
    @BindView(R.id.later_button) Button later_button;
    BYLearnSession mLearnSession = BYLearnController.getInstance().getSession();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session passed as the "session" extra replaces the value taken from
        // BYLearnController when the field was initialized; if that extra is absent, the field
        // becomes null.
        mLearnSession = (BYLearnSession) getIntent().getSerializableExtra("session");
        if (!BYApplication.isTablet(getApplicationContext())) {
            setTheme(R.style.SurveyNotTablet);
        }
        super.onCreate(savedInstanceState);
        if (BYApplication.isTablet(getApplicationContext())) {
            setContentView(R.layout.activity_survey_main_tablet);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_survey_main);
        }
        ButterKnife.bind(this);
    }

    @OnClick(R.id.start_button)
    void start(){
        Intent intent = new Intent(this, BYSurveyAgeActivity.class);
        startActivity(intent);
        // Finishing here takes this screen off the back stack, so going back from the age screen
        // does not show the offer again.
        finish();
    }

    @OnClick(R.id.later_button)
    void later(){
        BYSurveyHelperClass.setLaterClickedOnSurvey(true);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BYSurveyHelperClass.setLaterClickedOnSurvey(true);
        finish();
    }
}

/*
 * Shows a group of age radio buttons, and Continue is enabled only while one of them is checked.
 * On a click, the checked button's resource entry name, minus the "survey_age_" prefix, is sent to
 * the survey API through an asynchronous Retrofit call. The activity then opens BYSurveyDone and
 * finishes without waiting for the reply; failures are only logged. Pressing back records that the
 * user chose to take the survey later.
 */
package com.meltavex.meltavex2.survey;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.meltavex.meltavex2.BYApplication;
import com.meltavex.meltavex2.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Survey step between the start page and the thank-you page: the user picks an age group, which
 * Continue sends to the survey server.
 */
public class BYSurveyAgeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As on the other survey pages, phones get their theme before super.onCreate.
        if (!BYApplication.isTablet(getApplicationContext())) {
            // setTheme must come before super.onCreate to apply to the window.
            setTheme(R.style.SurveyNotTablet);
        }
        super.onCreate(savedInstanceState);
        if (!BYApplication.isTablet(getApplicationContext())) {
            // Phones are locked to portrait, while tablets keep rotating.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.contentview_survey_age);

        final Button continueButton = findViewById(R.id.survey_age_continue_button);
        final RadioGroup ageGroups = findViewById(R.id.survey_age_group);
        // getCheckedRadioButtonId returns -1 when no button is checked, which covers a layout that
        // checks no button by default.
        continueButton.setEnabled(ageGroups.getCheckedRadioButtonId() != -1);
        ageGroups.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                continueButton.setEnabled(checkedId != -1);
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only while a button is checked, so the id here is a real
                // resource; an id named survey_age_x sends "x".
                String ageGroup = getResources().getResourceEntryName(ageGroups.getCheckedRadioButtonId())
                        .substring("survey_age_".length());
                // enqueue returns at once, and the callback may arrive after this activity has
                // already finished.
                BYSurveyHelperClass.createRetrofitAndOkHttpCLient().create(BYSurveyApi.class)
                        .sendAge(BYSurveyApi.USER_ID, ageGroup).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Log.d("surveyAgeFailure", t.getMessage());
                            }
                        });
                // Navigation does not wait for the request, so the thank-you page shows even if
                // sending fails.
                startActivity(new Intent(BYSurveyAgeActivity.this, BYSurveyDone.class));
                // Finishing removes this page from the back stack, so back from the thank-you page
                // does not return here.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set after super.onBackPressed has finished the activity.
        BYSurveyHelperClass.setLaterClickedOnSurvey(true);
    }
}

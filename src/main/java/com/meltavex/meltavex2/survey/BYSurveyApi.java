package com.meltavex.meltavex2.survey;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.util.BYInstallationIDUtil;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit service of the survey server, which records the user's survey answer and answers
 * whether the user has taken the survey. The constants are read once, when the survey check first
 * runs (after login).
 */
public interface BYSurveyApi {

    /**
     * Basic-auth account of the app on the survey server.
     */
    String USER_NAME = "survey-app";
    String USER_PW = "survey-app-password";

    /**
     * Cloud id of the logged-in user, empty without one.
     */
    String USER_ID = MeltaVex2.dataManager().getUserDAO().loadUser() == null ? ""
            : StringUtils.defaultString(MeltaVex2.dataManager().getUserDAO().loadUser().getCloudId());

    String hardwareID = StringUtils.defaultString(
            BYInstallationIDUtil.getInstallationID(MeltaVex2.applicationContext));

    /**
     * True once the user has taken the survey (sent an age group).
     */
    @GET("Survey/hasSurvey/{userId}")
    Call<Boolean> hasSurvey(@Path("userId") String userId);

    /**
     * Records the age group the user chose, e.g. "25_34".
     */
    @POST("Survey/age/{userId}")
    Call<Void> sendAge(@Path("userId") String userId, @Body String ageGroup);
}

/*
 * Keeps process-wide survey flags in static fields and asks the server whether the user has a
 * survey. hasUserSurvey builds a Retrofit client through createRetrofitAndOkHttpCLient and calls
 * BYSurveyApi.hasSurvey asynchronously. The client's interceptor adds basic-auth and fixed device
 * headers to every request, and the answer later lands in mHasSurvey. The survey activities set
 * isLaterClickedOnSurvey when the user postpones or finishes the survey.
 */
package com.meltavex.meltavex2.survey;

import android.util.Log;

import com.meltavex.meltavex2.BuildConfig;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BYSurveyHelperClass {

    private static boolean isLaterClickedOnSurvey = false;
    private static boolean mHasSurvey = true;

    public static boolean isLaterClickedOnSurvey() {
        return isLaterClickedOnSurvey;
    }

    public static void setLaterClickedOnSurvey(boolean laterClickedOnSurvey) {
        isLaterClickedOnSurvey = laterClickedOnSurvey;
    }

    public static void setHasSurvey(boolean hasSurvey){
        mHasSurvey = hasSurvey;
    }

    public static boolean getHasSurvey(){
        return mHasSurvey;
    }

    public static void hasUserSurvey(){
        // The flag is reset to true before the request, and a null body or a failed call leaves it
        // true; only a non-null reply can turn it false.
        mHasSurvey = true;
        BYSurveyApi mSurveyApi = createRetrofitAndOkHttpCLient().create(BYSurveyApi.class);
        mSurveyApi.hasSurvey(BYSurveyApi.USER_ID).enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                if (response.body() != null) {
                    // This callback runs after hasUserSurvey has returned, so getHasSurvey read
                    // right after the call still sees true.
                    setHasSurvey(Boolean.valueOf(response.body().toString()));
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                Log.d("responseSurveyFailure", String.valueOf(t.getMessage()));
            }
        });
    }

    static Retrofit createRetrofitAndOkHttpCLient() {
        // A new client and Retrofit instance are built on each call, so nothing is shared between
        // requests.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request newRequest = chain.request().newBuilder()
                                .header("Authorization", Credentials.basic(BYSurveyApi.USER_NAME, BYSurveyApi.USER_PW))
                                .header("hardwareID", BYSurveyApi.hardwareID)
                                .header("device-type", "MOBILE_ANDROID")
                                .header("db_version", "DB_VERSION_1.13")
                                .header("Content-Type", "application/json")
                                .build();
                        return chain.proceed(newRequest);
                    }
                }).build();
        return new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_HOST + "/app/REST/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }
}

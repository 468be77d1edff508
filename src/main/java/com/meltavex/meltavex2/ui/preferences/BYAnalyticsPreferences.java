/*
 * Stores three consent switches (analytics, crash reporting, personalized ads) in a private
 * preferences file and forwards each change to the SDKs that use it. A single lazily created
 * instance holds the application context. Each setter ANDs the requested value with a build flag,
 * saves it and pushes it to Firebase, Facebook or AppLovin; each getter returns the stored value,
 * falling back to that build flag when nothing was saved. Preference keys come from string
 * resources.
 */
package com.meltavex.meltavex2.ui.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BYAnalyticsPreferences {


    private static final String ANALYTICS_PREF_FILE = "analyticsSettings";

    private final SharedPreferences mSharedPref;
    private final Context context;


    /**
     * Created on first getInstance call and then reused; creation is not synchronized.
     */
    private static BYAnalyticsPreferences instance;

    public static BYAnalyticsPreferences getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the long-lived singleton never holds an Activity.
            Context applicationContext = context.getApplicationContext();
            instance = new BYAnalyticsPreferences(applicationContext);
        }
        return instance;
    }

    private BYAnalyticsPreferences(Context context) {
        super();
        this.context = context;
        mSharedPref = context.getSharedPreferences(ANALYTICS_PREF_FILE, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    /*
     * Analytics
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {

        // A build with ANALYTICS_ACTIVE false always stores and applies false, whatever the caller
        // passes.
        enabled = (enabled && BuildConfig.ANALYTICS_ACTIVE);


        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(context.getString(R.string.analyticsCollectionEnabled), enabled);
        // apply() writes to disk asynchronously, but the in-memory value is already visible to
        // isAnalyticsCollectionEnabled.
        editor.apply();
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enabled);


        // Facebook
        if (FacebookSdk.isInitialized()) {
            // Facebook is only touched after its SDK has been initialized elsewhere.
            FacebookSdk.setAutoLogAppEventsEnabled(enabled);
        }






    }

    public boolean isAnalyticsCollectionEnabled() {
        return mSharedPref.getBoolean(context.getString(R.string.analyticsCollectionEnabled), BuildConfig.ANALYTICS_ACTIVE);
    }


    /*
     * Crashlytics
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {

        enabled = (enabled && BuildConfig.CRASHLYTICS_ACTIVE);


        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(context.getString(R.string.crashlyticsCollectionEnabled), enabled);
        editor.apply();

        try {
            // Pending crash reports are deleted on every call, whether enabling or disabling; an
            // IllegalStateException from Crashlytics is swallowed, so the saved preference stands
            // even when the SDK calls fail.
            FirebaseCrashlytics.getInstance().deleteUnsentReports();
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled);
        } catch (IllegalStateException e) {
        }
    }

    public boolean isCrashlyticsCollectionEnabled() {

        return mSharedPref.getBoolean(context.getString(R.string.crashlyticsCollectionEnabled), BuildConfig.CRASHLYTICS_ACTIVE);
    }


    /*
     * Advertising
     */
    public void setPersonalizedAdvertisingEnabled(boolean enabled) {

        enabled = (enabled && BuildConfig.PERSONALIZED_AD_ACTIVE);


        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(context.getString(R.string.personalizedAdvertisingEnabled), enabled);
        editor.apply();


        // Firebase
        FirebaseAnalytics.getInstance(context).setUserProperty("allow_personalized_ads", String.valueOf(enabled));

        // Facebook
        if (FacebookSdk.isInitialized()) {
            FacebookSdk.setAdvertiserIDCollectionEnabled(enabled);
        }


        // AppLovin
        AppLovinPrivacySettings.setHasUserConsent(enabled, context);


    }

    public boolean isPersonalizedAdvertisingEnabled() {
        return mSharedPref.getBoolean(context.getString(R.string.personalizedAdvertisingEnabled), BuildConfig.PERSONALIZED_AD_ACTIVE);
    }


}

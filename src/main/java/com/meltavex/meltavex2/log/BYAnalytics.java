/*
 * Sends named events to Firebase Analytics and, if the Facebook SDK is initialized, to Facebook's
 * event logger. When the stored preference turns collection off, it writes the event to the local
 * log instead. checkAnalyticsFeatures derives the stored flags from the user's rights, and
 * initAnalyticFrameworks passes them back through their setters.
 */
package com.meltavex.meltavex2.log;

import android.content.Context;
import android.os.Bundle;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.model.BYFeatureType;
import com.meltavex.meltavex2.ui.preferences.BYAnalyticsPreferences;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BYAnalytics {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static BYAnalytics itsInstance;

    /**
     * Singleton getInstance()
     * @return
     */
    public static BYAnalytics getInstance() {
        if (itsInstance == null) {
            itsInstance = new BYAnalytics();
        }
        return itsInstance;
    }

    /**
     * Constructor
     */
    private BYAnalytics() {
    }

    /**
     * logEvent als Codewrapper damit alle Analytic Frameworks informiert werden.
     * @param event
     * @param params
     * @param context
     */
    public void logEvent(String event, Bundle params, Context context) {
        // The preference is read on each call, so a change applies from the next event.
        if (BYAnalyticsPreferences.getInstance(context.getApplicationContext()).isAnalyticsCollectionEnabled()) {
            FirebaseAnalytics itsFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            itsFirebaseAnalytics.logEvent(event, params);
            if (FacebookSdk.isInitialized()) {
                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                logger.logEvent(event, params);
            }
        } else {
            // The event is logged as info under UTIL, with params as text ("null" if absent), so
            // logUTIL and logInfo decide whether it is written.
            BYLogger.log(
                    event,
                    BYLogSettings.Module.UTIL,
                    BYLogSettings.Level.i,
                    String.valueOf(params));
        }
    }

    /**
     * Prüft alle Features.
     * Setzt alle Collectors als Referenz.
     */
    public void checkAnalyticsFeatures() {
        final BYAuthorityManager itsAM = BYAuthorityManager.getInstance();
        BYAnalyticsPreferences itsBFP = BYAnalyticsPreferences.getInstance(MeltaVex2.applicationContext);
        // Each flag is the opposite of a "disabled" right: holding ANALYTICS_DISABLED turns
        // collection off, lacking it turns it on.
        itsBFP.setAnalyticsCollectionEnabled(!itsAM.hasUserRightOf(BYFeatureType.ANALYTICS_DISABLED));
        itsBFP.setCrashlyticsCollectionEnabled(!itsAM.hasUserRightOf(BYFeatureType.CRASHLYTICS_DISABLED));
        itsBFP.setPersonalizedAdvertisingEnabled(!itsAM.hasUserRightOf(BYFeatureType.PERSONALIZED_AD_DISALED));
    }

    /**
     * Setzt die gespeicherten Einstellungen der Analytic Frameworks erneut.
     */
    public void initAnalyticFrameworks() {
        final BYAnalyticsPreferences itsBFP = BYAnalyticsPreferences.getInstance(MeltaVex2.applicationContext);
        // Each stored value goes back to its own setter, so the setters run again without changing
        // the saved state.
        itsBFP.setAnalyticsCollectionEnabled(itsBFP.isAnalyticsCollectionEnabled());
        itsBFP.setCrashlyticsCollectionEnabled(itsBFP.isCrashlyticsCollectionEnabled());
        itsBFP.setPersonalizedAdvertisingEnabled(itsBFP.isPersonalizedAdvertisingEnabled());
    }
}

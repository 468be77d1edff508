/*
 * A role check fetches the demo user's authorities from the stub server. It turns the three
 * collectors (analytics, crash reports, personalised-ad consent) off or on and stores the choice
 * in BYAnalyticsPreferences. initAnalyticFrameworks re-applies that stored choice after the SDKs
 * have been switched back on, as on a fresh start. The collectors helper reads each SDK's enabled
 * flag by reflection, in the order analytics, crash reports, ad consent. The finally block clears
 * the authorities and reruns the check, so all three end up enabled.
 */
package com.meltavex.meltavex2.shop;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.ListenableWorker;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.log.BYAnalytics;
import com.meltavex.meltavex2.stubserver.StubServer;
import com.meltavex.meltavex2.ui.preferences.BYAnalyticsPreferences;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's rights switch analytics, crash reports and personalised ads; each start re-applies the choice. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static final String USER = "demo@school.example";

    @Test
    public void rightsFromTheRoleCheckSwitchTheCollectorsOffAndOnAndEachStartKeepsTheChoice() throws Exception {
        StubServer server = AppTestSupport.server();
        AppTestSupport.storeDemoUser();
        Context context = MeltaVex2.applicationContext;
        try {
            // Each listed authority switches off one collector, in the same order as the
            // collectors list.
            server.users().setAuthorities(USER, "ANALYTICS_DISABLED", "CRASHLYTICS_DISABLED", "PERSONALIZED_AD_DISALED");
            assertEquals(ListenableWorker.Result.success(), AppTestSupport.runRoleCheck());
            assertEquals(Arrays.asList(false, false, false), collectors(context));
            BYAnalyticsPreferences preferences = BYAnalyticsPreferences.getInstance(context);
            assertEquals(Arrays.asList(false, false, false), Arrays.asList(preferences.isAnalyticsCollectionEnabled(),
                    preferences.isCrashlyticsCollectionEnabled(), preferences.isPersonalizedAdvertisingEnabled()));
            // with collection off an event without parameters only goes to the local log
            BYAnalytics.getInstance().logEvent("app_opened", null, context);

            // a new process: the SDKs start collecting until the app's start applies the choice
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            AppLovinPrivacySettings.setHasUserConsent(true, context);
            // Overrides the three enabled flags set just above with the stored choice, turning all
            // of them off again.
            BYAnalytics.getInstance().initAnalyticFrameworks();
            assertEquals(Arrays.asList(false, false, false), collectors(context));

            // Only analytics is disabled now, so crash reports and ad consent come back on.
            server.users().setAuthorities(USER, "ANALYTICS_DISABLED");
            AppTestSupport.runRoleCheck();
            assertEquals(Arrays.asList(false, true, true), collectors(context));
        } finally {
            // Runs even when an assertion fails, so the collectors and the stored choice are not
            // left switched off.
            server.users().setAuthorities(USER);
            AppTestSupport.runRoleCheck();
        }
        assertEquals(Arrays.asList(true, true, true), collectors(context));
    }

    /** What the stand-ins were last told (package-visible fields): analytics, crash reports, ad consent. */
    private static List<Boolean> collectors(Context context) throws ReflectiveOperationException {
        // The ad-consent flag is static, so no instance is passed for it.
        return Arrays.asList(flag(FirebaseAnalytics.class, FirebaseAnalytics.getInstance(context), "collectionEnabled"),
                flag(FirebaseCrashlytics.class, FirebaseCrashlytics.getInstance(), "collectionEnabled"),
                flag(AppLovinPrivacySettings.class, null, "hasUserConsent"));
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones.
     * setAccessible lifts the package visibility. getBoolean with a null instance works only for a
     * static field.
     */
    private static boolean flag(Class<?> type, Object standIn, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(standIn);
    }
}

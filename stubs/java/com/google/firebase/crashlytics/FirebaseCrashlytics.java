// Stand-in for Firebase Crashlytics: there is no report service here, so calls are accepted and
// nothing is sent.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    /** The last value the app set; collection is on until turned off. */
    volatile boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void log(String message) {
    }

    /** No report is ever kept, so there is nothing to delete. */
    public void deleteUnsentReports() {
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}

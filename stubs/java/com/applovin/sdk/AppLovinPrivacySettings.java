// Stand-in for AppLovin privacy settings: stores the user's consent; no AppLovin SDK runs here.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {

    /** The consent last given; nothing else reads it here. */
    static volatile boolean hasUserConsent;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }
}

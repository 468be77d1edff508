package com.meltavex.meltavex2.model;

import java.util.Map;

/**
 * The legal documents the server sends (each a map of language to HTML), their current version
 * and whether the user has confirmed that version.
 */
public class BYLegalData {

    private int currentLegalVersion;
    private boolean confirmed;
    private Map<String, String> privacyPolicy;
    private Map<String, String> termsAndConditions;
    private Map<String, String> withdrawalPolicy;

    public int getCurrentLegalVersion() {
        return currentLegalVersion;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public Map<String, String> getPrivacyPolicy() {
        return privacyPolicy;
    }

    public Map<String, String> getTermsAndConditions() {
        return termsAndConditions;
    }

    public Map<String, String> getWithdrawalPolicy() {
        return withdrawalPolicy;
    }
}

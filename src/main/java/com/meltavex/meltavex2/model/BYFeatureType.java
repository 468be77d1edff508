package com.meltavex.meltavex2.model;

/**
 * A right the server grants a user. The stored authority names are these constant names.
 */
public enum BYFeatureType {
    DICTIONARY,
    CREATE_VOCAB_CARDS,
    SCAN_TRANSLATE,
    VOC_LIST,
    NO_IN_APP_PURCHASES,
    SAFE_SYNC,
    FEATURE_AD_FREE,
    FEATURE_AD_FREE_MOBILE,
    OWN_CONTENT_IN_COMMERCIAL,
    ANALYTICS_DISABLED,
    CRASHLYTICS_DISABLED,
    PERSONALIZED_AD_DISALED
}

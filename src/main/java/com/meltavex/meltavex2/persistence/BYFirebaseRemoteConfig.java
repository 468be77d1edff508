/*
 * A lazily created singleton around the remote configuration client, reading ad unit IDs, ad
 * enable flags and banner sizes from string and boolean keys. setConfig must run before any
 * getter, because the getters read mFirebaseRemoteConfig, which stays null until then. setConfig
 * registers the XML resource defaults and then starts a fetch. Until a fetched set is activated,
 * the getters return those defaults.
 */
package com.meltavex.meltavex2.persistence;

import com.meltavex.meltavex2.R;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class BYFirebaseRemoteConfig {

  private FirebaseRemoteConfig mFirebaseRemoteConfig;
  private static BYFirebaseRemoteConfig itsInstance;
  /**
   * Seconds, so at most one fetch per hour is allowed by the settings and the fetch call.
   */
  private static final long FETCH_INTERVAL = 3600;

  /**
   * The first call creates the instance and later calls return that same object.
   */
  public static BYFirebaseRemoteConfig getInstance() {
    if (itsInstance == null) {
      itsInstance = new BYFirebaseRemoteConfig();
    }
    return itsInstance;
  }

  private BYFirebaseRemoteConfig() {
  }

  /**
   * Applies the minimum fetch interval, registers the defaults, then fetches. Both setters are
   * asynchronous, and the fetch starts without waiting for them.
   */
  public void setConfig() {
    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
        .setMinimumFetchIntervalInSeconds(FETCH_INTERVAL)
        .build();
    mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    fetchData();
  }

  public FirebaseRemoteConfig getmFirebaseRemoteConfig() {
    return mFirebaseRemoteConfig;
  }

  public String getAdID() {
    return mFirebaseRemoteConfig.getString("ad_id_android");
  }

  public String getPostLearningAdId() {
    return mFirebaseRemoteConfig.getString("post_learning_ad_id_android");
  }

  public String getPreLearningAdId() {
    return mFirebaseRemoteConfig.getString("pre_learning_ad_id_android");
  }

  public String getStaticBannerAdID() {
    return mFirebaseRemoteConfig.getString("static_banner_ad_id_android");
  }

  public String getFadeInBannerAdID() {
    return mFirebaseRemoteConfig.getString("fade_in_banner_ad_id_android");
  }

  public boolean adEnablePreLearning() {
    return mFirebaseRemoteConfig.getBoolean("ad_enabled_pre_learning_android");
  }

  public boolean adEnablePostLearning() {
    return mFirebaseRemoteConfig.getBoolean("ad_enabled_post_learning_android");
  }

  public Boolean singleBannerAdEnabled() {
    return mFirebaseRemoteConfig.getBoolean("single_banner_ad_enable_android");
  }

  public Boolean fadeInAdEnabled() {
    return mFirebaseRemoteConfig.getBoolean("fade_in_ad_enabled_android");
  }

  public boolean adEnabledInListActivity() {
    return mFirebaseRemoteConfig.getBoolean("ad_enabled_list_activity_android");
  }

  /**
   * Both this screen's flag and the list activity flag must be true; the same pattern holds for
   * the lesson and lesson detail checks below.
   */
  public boolean adEnableInCategory() {
    return mFirebaseRemoteConfig.getBoolean("ad_enabled_categories") && adEnabledInListActivity();
  }

  public boolean adEnableInLesson() {
    return mFirebaseRemoteConfig.getBoolean("ad_enabled_lesson_root") && adEnabledInListActivity();
  }

  public boolean adEnableInLessonDetail() {
    return mFirebaseRemoteConfig.getBoolean("ad_enabled_lesson_detail") && adEnabledInListActivity();
  }

  /**
   * Unlike the three checks above, this flag alone decides the result.
   */
  public boolean adEnabledInExamCategory() {
    return mFirebaseRemoteConfig.getBoolean("ad_enabled_isExamCategory");
  }

  /**
   * Only the exact string "0" selects the standard banner, and any other value selects the large
   * banner; the two methods below follow the same rule.
   */
  public AdSize adSizeInCategory() {
    if (mFirebaseRemoteConfig.getString("ad_size_categories").equals("0")) {
      return AdSize.BANNER;
    }
    return AdSize.LARGE_BANNER;
  }

  public AdSize adSizeInLesson() {
    if (mFirebaseRemoteConfig.getString("ad_size_lesson_root").equals("0")) {
      return AdSize.BANNER;
    }
    return AdSize.LARGE_BANNER;
  }

  public AdSize adSizeInLessonDetail() {
    if (mFirebaseRemoteConfig.getString("ad_size_lesson_detail").equals("0")) {
      return AdSize.BANNER;
    }
    return AdSize.LARGE_BANNER;
  }

  /**
   * The fetch uses FETCH_INTERVAL as its cache expiration. Fetched values become visible to the
   * getters only after activateFetched runs on success, and a failed fetch leaves the current
   * values in place.
   */
  private void fetchData() {

    mFirebaseRemoteConfig
        .fetch(FETCH_INTERVAL)
        .addOnCompleteListener(task -> {
          if (task.isSuccessful()) mFirebaseRemoteConfig.activateFetched();
        });
  }
}

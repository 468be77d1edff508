/*
 * Base screen that wraps a subclass's layout with a banner ad when the build enables ads, remote
 * config enables the single banner, and the user has neither ad-free right. onCreate picks a
 * static layout or a bottom-sheet layout, binds views, inflates the layout from getLayout() into a
 * view stub, makes one of three fallback images visible, and then builds and loads the ad. The ad
 * listener switches between the ad and the fallback banner and, in the bottom-sheet layout,
 * expands the sheet. Sliding the sheet animates the arrow and close icons, and tapping the banner
 * area or the close icon opens BYSubShopActivity. When ads are off, this onCreate sets no content
 * view and binds nothing.
 */
package com.meltavex.meltavex2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.model.BYFeatureType;
import com.meltavex.meltavex2.persistence.BYFirebaseRemoteConfig;
import com.meltavex.meltavex2.ui.util.BYViewUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public abstract class AdActivity extends BYAbstractMenuActivity {
    @BindView(R.id.ad_view_frame) FrameLayout mAdContainerView;
    @BindView(R.id.ad_fallback_banner_view) FrameLayout mFallbackBannerView;

    @BindView(R.id.ad_fallback_banner_a) ImageView mFallbackBannerA;
    @BindView(R.id.ad_fallback_banner_b) ImageView mFallbackBannerB;
    @BindView(R.id.ad_fallback_banner_c) ImageView mFallbackBannerC;
    @BindView(R.id.ad_arrow) ImageView mArrow;
    @BindView(R.id.ad_x) ImageView mCloseX;
    @BindView(R.id.ad_close) ConstraintLayout mCloseView;
    @BindView(R.id.bottom_sheet) ConstraintLayout mBottomSheet;

    @BindView(R.id.content_view) ViewStub mContentView;

    /**
     * True when the bottom-sheet layout is used. It selects the ad unit, the sheet setup and the
     * expansion on load or failure.
     */
    boolean mFadeInAd;

    /**
     * Created only for the bottom-sheet layout and null with the static one; startDisableAdIntent
     * checks for that.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    private BYFirebaseRemoteConfig mFirebaseRemoteConfig;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = MeltaVex2.getFirebaseRemoteConfig();
        }

        // All four conditions must hold, so either ad-free right alone suppresses the banner.
        boolean showBannerAd = BuildConfig.ENABLE_AD &&
                mFirebaseRemoteConfig.singleBannerAdEnabled() &&
                !BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.FEATURE_AD_FREE) &&
                !BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.FEATURE_AD_FREE_MOBILE);

        // add ad layout only if banner ads are to be shown
        if (showBannerAd) {
            // inflate fading or static banner ad layout
            mFadeInAd = mFirebaseRemoteConfig.fadeInAdEnabled();
            if (mFadeInAd) {
                setContentView(R.layout.activity_ad_bottom_sheet);
            } else {
                setContentView(R.layout.activity_ad);
            }

            // Binding happens only after one of the ad layouts is set, since the bound views live
            // in those layouts.
            ButterKnife.bind(this);

            // inflate subclass layout
            @LayoutRes int layoutToInflate = this.getLayout();
            // The stub is replaced by the layout from getLayout(); this is how a subclass supplies
            // its content on the ad path.
            mContentView.setLayoutResource(layoutToInflate);
            mContentView.inflate();

            // One fallback image is made visible first, so the fallback view already shows a
            // picture if the ad fails to load.
            initializeRandomFallbackBanner();
            initializeBanner();
        }
    }

    @SuppressWarnings("deprecation")
    private void initializeBanner() {
        mAdView = new AdView(this);
        mAdContainerView.addView(mAdView);
        if (mFadeInAd) {
            mAdView.setAdUnitId(mFirebaseRemoteConfig.getFadeInBannerAdID());
            initializeBottomSheet();
        } else {
            mAdView.setAdUnitId(mFirebaseRemoteConfig.getStaticBannerAdID());
        }

        // ad size follows the fallback banner's size
        int width = BYViewUtil.pxToDp(mFallbackBannerView.getLayoutParams().width);
        int height = BYViewUtil.pxToDp(mFallbackBannerView.getLayoutParams().height);
        mAdView.setAdSize(new AdSize(width, height));

        loadBanner();
    }

    private void initializeRandomFallbackBanner() {
        List<ImageView> list = new ArrayList<>();
        list.add(mFallbackBannerA);
        list.add(mFallbackBannerB);
        list.add(mFallbackBannerC);
        // nextInt(3) yields 0, 1 or 2, which picks one of the three images with equal chance. The
        // other two keep the visibility set in the layout.
        list.get(new Random().nextInt(3))
                .setVisibility(View.VISIBLE);
    }

    /**
     * Loading the actual banner ad and register listeners.
     */
    private void loadBanner() {
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // hide fallback banner, if the ad has successfully loaded
                mFallbackBannerView.setVisibility(View.GONE);
                // The ad gets the main background color once the fallback is gone.
                mAdView.setBackgroundColor(mAdView.getResources().getColor(R.color._MainBackgroundColor));

                if (mFadeInAd) {
                    // expand the ad sheet
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // show fallback banner, if the ad has not successfully loaded
                mFallbackBannerView.setVisibility(View.VISIBLE);

                if (mFadeInAd) {
                    // expand the ad sheet with the fallback banner
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // Create an ad request; outside release mode test ads are requested for known devices
        AdRequest adRequest = new AdRequest.Builder().build();
        // Boolean.FALSE.equals tolerates a null RELEASE_MODE, which is then treated as release,
        // and the plain request built above is kept.
        if (Boolean.FALSE.equals(BuildConfig.RELEASE_MODE)) {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The device's ANDROID_ID is hashed with MD5 and hex-encoded to form this device's
            // test ID.
            String deviceID = new String (Hex.encodeHex(DigestUtils.md5(androidId)));
            adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    // this device
                    .addTestDevice(deviceID)
                    .build();
        }
        mAdView.loadAd(adRequest);
    }

    private void initializeBottomSheet() {
        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);

        // the sheet can not be hidden completely
        mBottomSheetBehavior.setHideable(false);

        // The slide offset runs from 0 when collapsed to 1 when expanded, and it drives the icon
        // animation.
        mBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                animateBottomSheetIcons(slideOffset);
            }
        });
    }

    @SuppressWarnings("unused")
    @Optional @OnClick(R.id.ad_arrow)
    void toggleAdSheet() {
        // Only the expanded and collapsed states toggle; during dragging or settling a tap does
        // nothing. The close X is clickable only while the sheet is expanded.
        switch (mBottomSheetBehavior.getState()) {
            case BottomSheetBehavior.STATE_EXPANDED:
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                mCloseX.setClickable(false);
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                mCloseX.setClickable(true);
                break;
        }
    }

    /**
     * Example: an offset of 0.5 gives the close view alpha 0.5 and turns the arrow and X by 90
     * degrees. Fully expanded turns them by 180 degrees.
     */
    private void animateBottomSheetIcons(float slideOffset) {
        mCloseView.setAlpha(slideOffset);
        mArrow.setRotation(180*slideOffset);
        mCloseX.setRotation(180*slideOffset);
    }

    @SuppressWarnings("unused")
    @Optional @OnClick({R.id.ad_background, R.id.ad_x})
    public void startDisableAdIntent(View v) {
        // With the static layout there is no sheet, so every tap opens the shop. With a sheet, a
        // tap opens it only while the sheet is expanded, so a tap on a collapsed sheet does
        // nothing.
        if (mBottomSheetBehavior == null || mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            startActivity(new Intent(this, BYSubShopActivity.class));
        }
    }

}

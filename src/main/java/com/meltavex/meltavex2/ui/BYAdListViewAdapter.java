/*
 * Extends the list adapter so that ad rows are drawn with a small pool of banner AdViews handed
 * out round-robin, while every other row goes through the base adapter. The pool holds three views
 * when BuildConfig.ENABLE_AD is true and is empty otherwise. Each AdView uses the ad unit id from
 * remote config and starts loading as soon as it is created.
 */
package com.meltavex.meltavex2.ui;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.list.BYAbstractListItem;
import com.meltavex.meltavex2.ui.list.BYAdListItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class BYAdListViewAdapter extends BYAbstractListViewAdapter {
    private final ArrayList<AdView> mAdViews;
    /**
     * Index of the next pooled AdView to hand out; it wraps back to zero.
     */
    private int mCurrentAdIndex = 0;

    public BYAdListViewAdapter(Activity activity) {
        super(activity);

        mAdViews = new ArrayList<>();

        if (BuildConfig.ENABLE_AD) {
            for (int i = 0; i < 3; i++) {
                mAdViews.add(createAdView());
            }
        }
    }

    @Override
    View getView(View vi, BYAbstractListItem object, int position) {
        // Only ad items use the pool; the base getView handles all other items.
        if (object instanceof BYAdListItem) {
            Log.d("ADPOSITION", "" + position);
            // Ad views are reused round-robin
            AdView adView = mAdViews.get(mCurrentAdIndex);
            // The index cycles 0, 1, 2, 0, and so on; with three views, the fourth ad row drawn
            // gets the same AdView as the first.
            mCurrentAdIndex++;
            if (mCurrentAdIndex >= mAdViews.size()) {
                mCurrentAdIndex = 0;
            }
            return ((BYAdListItem) object).createView(adView);
        } else {
	    	return super.getView(vi, object, position);
        }
    }

    private AdView createAdView() {
        AdView adView = new AdView(getActivity());
        adView.setAdUnitId(MeltaVex2.getFirebaseRemoteConfig().getAdID());
        adView.setAdSize(AdSize.BANNER);

        AdRequest adRequest = new AdRequest.Builder().build();

        // In non-release builds, the request registers this device as a test device using the hex
        // MD5 of its ANDROID_ID.
        if (Boolean.FALSE.equals(BuildConfig.RELEASE_MODE)) {
            String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            String hashedID = new String(Hex.encodeHex(DigestUtils.md5(androidId)));

            adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .addTestDevice(hashedID)
                    .build();
        }

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The background color is applied only after an ad has loaded, so an empty slot
                // keeps its default background.
                adView.setBackgroundColor(adView.getResources().getColor(R.color._MainBackgroundColor));
            }
        });

        // Loading starts during adapter construction, before any ad row has been drawn.
        adView.loadAd(adRequest);

        return adView;
    }

}

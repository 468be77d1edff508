/*
 * With no ad served, the catalog shows exactly one of three fallback banners, and a tap on it or
 * on its close mark opens the subscription shop. A stored FEATURE_AD_FREE authority removes the
 * banner and close views entirely, and no interstitial object is created on the selection or
 * learning screens. Without that authority, the selection screen asks for the pre-learning unit
 * and the learning screen asks for the post-learning unit. Learning still starts and ends
 * normally. AppTestSupport.idle runs queued main-looper work between UI steps, and
 * ShopUi.interstitial reads the interstitial an activity holds.
 */
package com.meltavex.meltavex2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.learning.LearningUi;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYAuthority;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.ui.BYLearnSelectionActivity;
import com.meltavex.meltavex2.ui.BYLearningActivity;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.BYSubShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ads: no ad is served here, so the catalog shows its fallback banner and learning skips its interstitials. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void catalogShowsTheFallbackBannerWhoseTapOrCloseMarkOpensTheSubscriptionShop() {
        AppTestSupport.storeDemoUser();
        BYListActivity catalog = Robolectric.buildActivity(BYListActivity.class).setup().get();
        AppTestSupport.idle();

        View banner = catalog.findViewById(R.id.ad_fallback_banner_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Counts the visible banner variants; exactly one of the three must be shown.
        int shown = 0;
        for (int id : new int[]{R.id.ad_fallback_banner_a, R.id.ad_fallback_banner_b, R.id.ad_fallback_banner_c}) {
            shown += catalog.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        // The banner sits alongside the list, which stays present.
        assertNotNull(catalog.findViewById(R.id.list_fragment));

        banner.performClick();
        // getNextStartedActivity consumes the intent, so the check after the close-mark click sees
        // only the activity that click started.
        assertEquals(BYSubShopActivity.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());
        AppTestSupport.idle();
        catalog.findViewById(R.id.ad_x).performClick();
        // ButterKnife holds back further clicks, process-wide, until the main looper runs again
        AppTestSupport.idle();
        assertEquals(BYSubShopActivity.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWithTheAdFreeRightSeesNoBannerAndNoInterstitialIsAskedFor() throws Exception {
        AppTestSupport.storeDemoUser();
        // The authority is saved before the catalog is built, so the catalog already sees it
        // during setup.
        MeltaVex2.dataManager().getUserDAO().saveAuthority(new BYAuthority("FEATURE_AD_FREE"));
        BYListActivity catalog = Robolectric.buildActivity(BYListActivity.class).setup().get();
        AppTestSupport.idle();
        // The views are absent, not just hidden: findViewById returns null for both.
        assertNull(catalog.findViewById(R.id.ad_fallback_banner_view));
        assertNull(catalog.findViewById(R.id.ad_x));
        assertNotNull(catalog.findViewById(R.id.list_fragment));

        BYLearnSelectionActivity selection = LearningUi.openSelection(ShopUi.learnableCategory(0));
        // Null means no interstitial was created at all, not merely one that was never loaded.
        assertNull(ShopUi.interstitial(selection));
        BYLearningActivity learning = Robolectric.buildActivity(BYLearningActivity.class, LearningUi.pressStart(selection, 0))
                .setup().get();
        assertNull(ShopUi.interstitial(learning));
    }

    @Test
    public void preAndPostLearningInterstitialsAreAskedForAndSkipped() throws Exception {
        AppTestSupport.storeDemoUser();
        BYCategory category = ShopUi.learnableCategory(0);
        BYLearnSelectionActivity selection = LearningUi.openSelection(category);
        // The ad unit id tells which slot was requested.
        assertEquals("pre-learning-interstitial", ShopUi.interstitial(selection).getAdUnitId());
        // nothing was served, so learning starts at once
        Intent learn = LearningUi.pressStart(selection, 0);
        assertEquals(BYLearningActivity.class.getName(), learn.getComponent().getClassName());

        BYLearningActivity learning = Robolectric.buildActivity(BYLearningActivity.class, learn).setup().get();
        AppTestSupport.idle();
        assertEquals("post-learning-interstitial", ShopUi.interstitial(learning).getAdUnitId());
        // leaving: back, then the rating in the statistics dialog ends the session
        learning.onBackPressed();
        AppTestSupport.idle();
        // The statistics dialog is looked up by its fragment tag.
        androidx.fragment.app.DialogFragment statistics = (androidx.fragment.app.DialogFragment)
                learning.getSupportFragmentManager().findFragmentByTag("onlineStatisticsDialogDismiss");
        RatingBar rating = statistics.getDialog().findViewById(R.id.statistics_rating);
        rating.setRating(4);
        // The listener is called directly with fromUser true, as a user touch on the bar would
        // call it.
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
        AppTestSupport.idle();
        // A finishing activity shows that the rating ended the learning session.
        assertTrue(learning.isFinishing());
    }
}

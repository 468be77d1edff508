/*
 * Checks the two-tab subscription shop, premium and ad-free, under Robolectric where the billing
 * setup fails. page finds a tab's fragment by type in the fragment manager. messages collects the
 * body text of each error dialog tagged error_server_user_message, so price-request failures and
 * purchase failures are counted in one list. Prices are supplied by calling a premium fragment's
 * PurchaseProductCallback directly with a SkuDetails built from ONE_MONTH_PLAN.
 */
package com.meltavex.meltavex2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.tabs.TabLayout;
import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.iap.BYBillingClientHandler;
import com.meltavex.meltavex2.ui.BYSubShopActivity;
import com.meltavex.meltavex2.ui.BYSubShopAdFreeFragment;
import com.meltavex.meltavex2.ui.BYSubShopPremiumFragment;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The subscription shop: premium and ad-free, against the billing stand-in that sells nothing. */
@RunWith(RobolectricTestRunner.class)
public class SubShopTest {

    /** The answer a store would send for the one-month plan. */
    private static final String ONE_MONTH_PLAN =
            "{\"productId\":\"tdfputku4wvmoy6\",\"price_amount_micros\":9990000,\"price_currency_code\":\"EUR\"}";

    /**
     * Tag of every error dialog fragment the sub shop shows; messages filters on it.
     */
    private static final String ERROR = "error_server_user_message";

    @Test
    public void premiumAndAdFreeTabsKeepTheirButtonsDisabledAndShowTheBillingError() {
        AppTestSupport.storeDemoUser();
        // The deeplink flag is set beforehand so the test can confirm that opening the sub shop
        // clears it.
        new BYSharedPreferences(MeltaVex2.applicationContext).setDeeplinkOpenShop(true);
        BYSubShopActivity subShop = Robolectric.buildActivity(BYSubShopActivity.class).setup().get();
        AppTestSupport.idle();

        TabLayout tabs = subShop.findViewById(R.id.sub_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Premium", tabs.getTabAt(0).getText().toString());
        assertEquals("Ad-free", tabs.getTabAt(1).getText().toString());
        View premium = page(subShop, BYSubShopPremiumFragment.class).getView();
        View adFree = page(subShop, BYSubShopAdFreeFragment.class).getView();
        // All three premium options and the single ad-free option stay disabled because no price
        // arrived.
        for (int id : new int[]{R.id.btn_option1, R.id.btn_option2, R.id.btn_option3}) {
            assertFalse(premium.findViewById(id).isEnabled());
        }
        assertFalse(adFree.findViewById(R.id.btn_option1).isEnabled());
        // each price request (three premium plans, one ad-free) meets billing that is not set up
        List<String> messages = messages(subShop);
        // Each failure adds its own dialog rather than replacing the previous one, so the count
        // equals the number of price requests.
        assertEquals(4, messages.size());
        for (String message : messages) {
            assertEquals(subShop.getString(R.string.error_billing_setup), message);
        }
        // Opening the sub shop consumed the deeplink flag.
        assertFalse(new BYSharedPreferences(subShop).getDeeplinkOpenShop());
    }

    @Test
    public void aPlanBoughtReachesTheStandInWhichAnswersUnpaid() throws Exception {
        AppTestSupport.storeDemoUser();
        BYSubShopActivity subShop = Robolectric.buildActivity(BYSubShopActivity.class).setup().get();
        AppTestSupport.idle();
        // no store lists prices here: the one-month plan is given the answer a store would send
        Fragment premium = page(subShop, BYSubShopPremiumFragment.class);
        ((BYBillingClientHandler.PurchaseProductCallback) premium).onOkResponse(new SkuDetails(ONE_MONTH_PLAN));
        // The one-month answer enables btn_option1, which is then pressed.
        View button = premium.getView().findViewById(R.id.btn_option1);
        assertTrue(button.isEnabled());
        button.performClick();
        AppTestSupport.idle();
        // The purchase adds a fifth dialog after the four setup errors, so index 4 holds the
        // purchasing error, and the requested orientation is unspecified again afterwards.
        assertEquals(5, messages(subShop).size());
        assertEquals(subShop.getString(R.string.error_while_purchasing), messages(subShop).get(4));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, subShop.getRequestedOrientation());
    }

    @Test
    public void storeAnswersArrivingAfterTheScreenIsGoneChangeNothing() throws Exception {
        AppTestSupport.storeDemoUser();
        // The controller is kept so the screen can be taken through pause, stop and destroy.
        ActivityController<BYSubShopActivity> screen = Robolectric.buildActivity(BYSubShopActivity.class).setup();
        AppTestSupport.idle();
        // Fragment and button are captured before destruction so the late callbacks can still be
        // called on them.
        Fragment premium = page(screen.get(), BYSubShopPremiumFragment.class);
        View button = premium.getView().findViewById(R.id.btn_option1);
        screen.pause().stop().destroy();
        BYBillingClientHandler.PurchaseProductCallback late = (BYBillingClientHandler.PurchaseProductCallback) premium;
        // A setup error and then a full price answer both arrive after destroy, and the button
        // stays disabled, so neither callback changes the destroyed view.
        late.onSetupError();
        late.onOkResponse(new SkuDetails(ONE_MONTH_PLAN));
        assertFalse(button.isEnabled());
    }

    /**
     * Returns the first fragment of the given type, or fails the test with the type's simple name
     * when that tab page is missing.
     */
    private static Fragment page(BYSubShopActivity subShop, Class<? extends Fragment> type) {
        for (Fragment fragment : subShop.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The messages of the error dialogs shown, oldest first. */
    private static List<String> messages(BYSubShopActivity subShop) {
        List<String> messages = new ArrayList<>();
        // Fragments without the error tag, such as the tab pages, are skipped; each error dialog's
        // message is read from its body view.
        for (Fragment fragment : subShop.getSupportFragmentManager().getFragments()) {
            if (ERROR.equals(fragment.getTag())) {
                messages.add(((android.widget.TextView) ((DialogFragment) fragment).getDialog()
                        .findViewById(R.id.dialog_fragment_body_message)).getText().toString());
            }
        }
        return messages;
    }
}

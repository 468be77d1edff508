/*
 * Drives the shop screens under Robolectric against the stub server started before each test: the
 * category tree, the product list, the buy flow and the error paths. Each test stores a user,
 * builds the activity, waits for asynchronous loads with AppTestSupport.waitFor and flushes the
 * main looper with AppTestSupport.idle before reading the RecyclerView's texts. Purchases are
 * reached by handing a SkuDetails answer straight to a card's PurchaseProductCallback, because no
 * store supplies prices here. englishProducts and priced hold the shared navigation, so both
 * purchase paths start from the same priced first card.
 */
package com.meltavex.meltavex2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.iap.BYBillingClientHandler;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.BYRegisterActivity;
import com.meltavex.meltavex2.ui.BYShopActivity;
import com.meltavex.meltavex2.ui.BYSubShopActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The shop: categories and products from the stub server, buying through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Runs before every test so each one finds the stub server up; the returned server object is
     * not needed here.
     */
    @Before
    public void serverRuns() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void shopFromTheDrawerOpensCategoriesAndProductsAndBackGoesUp() {
        // A user is stored before any shop is built; the refused-categories test shows that the
        // loaded categories depend on the stored user.
        AppTestSupport.storeDemoUser();
        BYListActivity catalog = Robolectric.buildActivity(BYListActivity.class).setup().get();
        // Opening the shop from the drawer yields an Intent rather than a running activity, so the
        // test checks its target and then builds the shop from that same Intent.
        Intent intent = AppTestSupport.fromDrawer(catalog, R.id.menu_products);
        assertEquals(BYShopActivity.class.getName(), intent.getComponent().getClassName());
        BYShopActivity shop = Robolectric.buildActivity(BYShopActivity.class, intent).setup().get();
        RecyclerView list = shop.findViewById(R.id.recycler_view_products);
        // Categories load asynchronously, so the list is polled until it has rows and then idled
        // so the bound views exist before their texts are read.
        AppTestSupport.waitFor("the categories", () -> list.getAdapter().getItemCount() > 0);
        AppTestSupport.idle();
        // the stub's single root is unwrapped
        assertEquals(Arrays.asList("Premium", "Languages"), AppTestSupport.texts(list));
        assertEquals("Shop", shop.getTitle().toString());

        // Tapping a category changes the contents of the same list and the activity title, without
        // starting a new activity, which is why list is reused for each level.
        AppTestSupport.tap(list, "Languages");
        assertEquals(Arrays.asList("English", "Spanish"), AppTestSupport.texts(list));
        assertEquals("Languages", shop.getTitle().toString());
        AppTestSupport.tap(list, "English");
        // Only the product level is waited for; the tap on English requests products, while the
        // subcategories above were already in the loaded tree.
        AppTestSupport.waitFor("the products", () -> AppTestSupport.text(list, "Business English") != null);
        AppTestSupport.idle();
        // no store answers a price here, so the buy buttons wait
        assertEquals(Arrays.asList("English basics", "\u2026", "Business English", "\u2026"), AppTestSupport.texts(list));
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_purchase).isEnabled());
        // a card that showed a picture and is bound again to a product without one shows the icon
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(0);
        ImageView picture = card.itemView.findViewById(R.id.iv_product);
        // A red drawable stands for a picture left over from an earlier binding; rebinding
        // position 0 must replace it, and the shadow's resource id shows the launcher icon was set
        // from its resource.
        picture.setImageDrawable(new ColorDrawable(Color.RED));
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(card, 0);
        assertEquals(R.drawable.ic_launcher, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // Tapping a product shows its detail in the fragment container, whose only text is the
        // product name.
        AppTestSupport.tap(list, "Business English");
        assertEquals("Business English", shop.getTitle().toString());
        assertEquals(Arrays.asList("Business English"), AppTestSupport.texts(shop.findViewById(R.id.fragment_container)));

        // Back steps up one level per press: detail to products, products to subcategories,
        // subcategories to the roots. The list is looked up again after leaving the detail and
        // then kept for the remaining levels.
        shop.onBackPressed();
        AppTestSupport.idle();
        RecyclerView products = shop.findViewById(R.id.recycler_view_products);
        assertEquals("English basics", AppTestSupport.texts(products).get(0));
        shop.onBackPressed();
        AppTestSupport.idle();
        assertEquals(Arrays.asList("English", "Spanish"), AppTestSupport.texts(products));
        shop.onBackPressed();
        AppTestSupport.idle();
        assertEquals(Arrays.asList("Premium", "Languages"), AppTestSupport.texts(products));

        // The Premium root does not expand in place: it starts the subscription shop, and the shop
        // itself stays open until back is pressed at the top level, which finishes it.
        AppTestSupport.tap(products, "Premium");
        assertEquals(BYSubShopActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shop.isFinishing());
        shop.onBackPressed();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void buyingReachesTheBillingStandInWhichAnswersUnpaidAndAnAnonymousUserMustRegisterFirst() throws Exception {
        AppTestSupport.storeDemoUser();
        // Built without an Intent, the shop starts at the root categories, which englishProducts
        // then walks down.
        BYShopActivity shop = Robolectric.buildActivity(BYShopActivity.class).setup().get();
        RecyclerView list = englishProducts(shop);
        Button buy = priced(list);
        // The purchase reaches billing, which answers that nothing was paid, so the generic
        // purchase error dialog appears, the requested orientation is unspecified again and no
        // other activity is started.
        buy.performClick();
        AppTestSupport.idle();
        assertEquals(Arrays.asList("Error", "An error occurred while purchasing.", "OK"),
                ShopUi.dialog(shop, "error_server_user_message"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, shop.getRequestedOrientation());
        assertNull(shadowOf(shop).getNextStartedActivity());

        // Marking the stored user anonymous and building a fresh shop takes the other branch: the
        // buy tap asks for a full account, and no purchase error dialog is shown.
        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        user.setAnonymous(true);
        MeltaVex2.dataManager().getUserDAO().updateUser(user);
        BYShopActivity anonymousShop = Robolectric.buildActivity(BYShopActivity.class).setup().get();
        priced(englishProducts(anonymousShop)).performClick();
        AppTestSupport.idle();
        ShopUi.pressInDialog(anonymousShop, "full_account_required_for_in_app_purchase", "OK");
        // The registration start is polled for after OK is pressed rather than read at once.
        AppTestSupport.waitFor("the registration", () -> shadowOf(anonymousShop).peekNextStartedActivity() != null);
        Intent registration = shadowOf(anonymousShop).getNextStartedActivity();
        assertEquals(BYRegisterActivity.class.getName(), registration.getComponent().getClassName());
        // The registration Intent carries this extra as true, marking the start as coming from an
        // anonymous user.
        assertTrue(registration.getBooleanExtra("anonymous_to_regular_registration", false));
        assertNull(anonymousShop.getSupportFragmentManager().findFragmentByTag("error_server_user_message"));
    }

    @Test
    public void aPremiumOnlyShopTurnedLoadsNoRegularCategories() {
        AppTestSupport.storeDemoUser();
        // With INTENT_SHOW_ONLY_PREMIUM set, the shop hands over to the subscription shop during
        // setup, seen as the next started activity.
        ActivityController<BYShopActivity> shop = Robolectric.buildActivity(BYShopActivity.class,
                new Intent(MeltaVex2.applicationContext, BYShopActivity.class)
                        .putExtra(BYShopActivity.INTENT_SHOW_ONLY_PREMIUM, true)).setup();
        assertEquals(BYSubShopActivity.class.getName(),
                shadowOf(shop.get()).getNextStartedActivity().getComponent().getClassName());
        // Recreating runs creation again with the same Intent; the test waits until no loading
        // dialog is showing and then checks that every page's list is still empty.
        shop.recreate();
        AppTestSupport.waitFor("no load", () -> ShadowDialog.getLatestDialog() == null
                || !ShadowDialog.getLatestDialog().isShowing());
        for (Fragment page : shop.get().getSupportFragmentManager().getFragments()) {
            RecyclerView list = page.getView().findViewById(R.id.recycler_view_products);
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void categoriesTheServerRefusesShowTheErrorAndCloseTheShop() {
        // The stub server refuses categories for these credentials, so the category request fails.
        AppTestSupport.storeLoggedInUser("stranger@school.example", "nopass", "9999");
        BYShopActivity shop = Robolectric.buildActivity(BYShopActivity.class).setup().get();
        // The error dialog arrives asynchronously under the tag error_server_user_message, and its
        // texts include the default category error string.
        AppTestSupport.waitFor("the error", () -> shop.getSupportFragmentManager()
                .findFragmentByTag("error_server_user_message") != null);
        assertTrue(ShopUi.dialog(shop, "error_server_user_message")
                .contains(shop.getString(R.string.error_shop_categories_default)));
        // Pressing OK finishes the shop, so a refused category list does not leave an empty shop
        // open.
        ShopUi.pressInDialog(shop, "error_server_user_message", "OK");
        AppTestSupport.waitFor("the shop to close", shop::isFinishing);
    }

    /**
     * Walks from the roots to the English products: waits for the root categories, taps down two
     * levels, waits for the first product and idles so the cards are bound, then returns the same
     * RecyclerView.
     */
    private static RecyclerView englishProducts(BYShopActivity shop) {
        RecyclerView list = shop.findViewById(R.id.recycler_view_products);
        AppTestSupport.waitFor("the categories", () -> AppTestSupport.text(list, "Languages") != null);
        AppTestSupport.tap(list, "Languages");
        AppTestSupport.tap(list, "English");
        AppTestSupport.waitFor("the products", () -> AppTestSupport.text(list, "English basics") != null);
        AppTestSupport.idle();
        return list;
    }

    /**
     * No store lists prices here: the first card is given the answer a store would send, which
     * enables its buy button.
     */
    private static Button priced(RecyclerView list) throws Exception {
        // Position 0 is laid out by the final idle in englishProducts. The card itself implements
        // the billing callback, so the answer goes to it directly and its button takes the price
        // text, here 1,99 €.
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(0);
        ((BYBillingClientHandler.PurchaseProductCallback) card).onOkResponse(new SkuDetails(
                "{\"productId\":\"lesson_english_basics\",\"price\":\"1,99 \u20ac\"}"));
        Button buy = card.itemView.findViewById(R.id.btn_purchase);
        assertTrue(buy.isEnabled());
        assertEquals("1,99 \u20ac", buy.getText().toString());
        return buy;
    }
}

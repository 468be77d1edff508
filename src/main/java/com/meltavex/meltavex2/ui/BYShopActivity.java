/*
 * Hosts the shop screen. On a fresh start, or when the intent asks for premium-only content, it
 * adds a BYShopListFragment to the fragment container; on recreation it finds the existing list
 * fragment by tag. Fragments register through setSelectedFragment, so back presses go to that
 * fragment first and reach the activity only when the fragment declines them. A product opens in a
 * detail fragment that replaces the list on the back stack, and a menu item closes the screen.
 */
package com.meltavex.meltavex2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.model.BYFeatureType;
import com.meltavex.meltavex2.model.BYShopProduct;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;

public class BYShopActivity extends BYAbstractActivity implements BYShopFragment.ShopFragmentCallback {
    public static final String INTENT_SHOW_ONLY_PREMIUM = "INTENT_SHOW_ONLY_PREMIUM";
    /**
     * Tags let onCreate find the restored list fragment after recreation instead of adding a
     * second one.
     */
    private static final String FRAGMENT_PRODUCT_LIST = "FRAGMENT_PRODUCT_LIST";
    private static final String FRAGMENT_PRODUCT_DETAIL = "FRAGMENT_PRODUCT_DETAIL";
    private BYShopFragment selectedFragment;

    @Override
    protected int getLayout() {
        return R.layout.contentview_shop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra counts as false, so the full category tree is shown.
        boolean showOnlyPremium = intent.getBooleanExtra(INTENT_SHOW_ONLY_PREMIUM, false);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // With saved state the restored list fragment is normally reused, but the premium-only
        // flag forces a new list fragment to be added even then.
        if (savedInstanceState == null || showOnlyPremium) {
            fragmentManager.beginTransaction().
                    add(R.id.fragment_container, BYShopListFragment.newInstance(showOnlyPremium), FRAGMENT_PRODUCT_LIST).
                    commit();
        } else {
            // Only the list fragment is looked up here; it becomes the back-press target until
            // another fragment registers itself.
            selectedFragment = (BYShopFragment) fragmentManager.findFragmentByTag(FRAGMENT_PRODUCT_LIST);
        }

        // Users with the NO_IN_APP_PURCHASES right are sent straight back through the same back
        // handling, which may first be consumed by a selected fragment.
        if (BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.NO_IN_APP_PURCHASES)) {
            onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shop, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back goes to the activity only when no fragment is selected or the selected fragment
        // returns false.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * This method allows every {@link BYShopFragment} to set itself as the currently selected fragment
     * so that the Activity can delegate back presses to it.
     *
     * @param fragment A fragment that extends {@link BYShopFragment}
     */
    @Override
    public void setSelectedFragment(BYShopFragment fragment) {
        this.selectedFragment = fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_finish) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This method displays the dialog confirming a successful purchase
     */
    public void showPurchaseSuccessDialog() {
        BYDialogCreator.getInstance(this).createSuccessfulPurchaseDialog();
    }

    /**
     * The four animations are enter, exit, pop-enter and pop-exit. addToBackStack lets back undo
     * the replace and show the list again.
     */
    public void showDetailFragment(BYShopProduct product) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_right_out)
                .replace(R.id.fragment_container, BYProductDetailFragment.newInstance(product), FRAGMENT_PRODUCT_DETAIL)
                .addToBackStack(null)
                .commit();
    }

}

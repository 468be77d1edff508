/*
 * Hosts the subscription shop as tabs over a view pager, with one fragment per page and tab titles
 * read from a string array. onCreate sets the layout, binds the views, attaches the pager adapter
 * and links the tabs, then clears the deeplink shop flag in shared preferences.
 */
package com.meltavex.meltavex2.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;
import com.google.android.material.tabs.TabLayout;

public class BYSubShopActivity extends BYAbstractActivity {

    @BindView(R.id.vp_benefits)
    BYNonSwipeableAndAutoViewPager viewPager;
    @BindView(R.id.sub_tabs)
    TabLayout mTabLayout;

    @Override
    protected int getLayout() {
        // The content view is set directly in onCreate from contentview_sub_shop.
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contentview_sub_shop);
        ButterKnife.bind(this);

        SectionsPagerAdapter sectionsPagerAdapter =
                new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.setSwipeEnabled(true);
        mTabLayout.setupWithViewPager(viewPager);

        BYSharedPreferences preferences = new BYSharedPreferences(this);
        // The flag is written back only when it is set, so afterwards it reads false.
        if (preferences.getDeeplinkOpenShop()) {
            preferences.setDeeplinkOpenShop(false);
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Position 0 is the premium page and position 1 the ad-free page. Any other
                    // position falls back to a new premium fragment.
                    return BYSubShopPremiumFragment.newInstance();
                case 1:
                    return BYSubShopAdFreeFragment.newInstance();
            }
            return BYSubShopPremiumFragment.newInstance();
        }

        @Override
        public int getCount() {
            // The page count follows the title array's length, so getPageTitle can index the array
            // for every position. With more than two titles, the extra pages show the premium
            // fragment.
            return getResources().getStringArray(R.array.subscription_shop_tab_titles).length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getStringArray(R.array.subscription_shop_tab_titles)[position];
        }
    }
}

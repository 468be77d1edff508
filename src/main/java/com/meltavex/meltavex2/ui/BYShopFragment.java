package com.meltavex.meltavex2.ui;

import androidx.fragment.app.Fragment;

/**
 * A page of the shop. The page in front registers itself with the hosting activity, which hands
 * it the back presses first.
 */
public abstract class BYShopFragment extends Fragment {

    /**
     * @return true when the press was handled here, false to let the activity go back
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof ShopFragmentCallback) {
            ((ShopFragmentCallback) getActivity()).setSelectedFragment(this);
        }
    }

    public interface ShopFragmentCallback {
        void setSelectedFragment(BYShopFragment fragment);
    }
}

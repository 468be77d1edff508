package com.meltavex.meltavex2.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.meltavex.meltavex2.R;

/**
 * Coupon screen of the settings. Licence keys are off in this build (ENABLE_LICENCE_KEY), so it
 * only says that no coupon can be redeemed here.
 */
public class BYCouponRedemptionActivity extends BYAbstractActivity {

    @Override
    protected int getLayout() {
        return R.layout.contentview_empty_state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.coupon_title);
        ((TextView) findViewById(R.id.empty_state_text)).setText(R.string.coupon_unavailable);
    }
}

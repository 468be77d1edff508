/*
 * Shows one subscription offer on the ad-free shop page and runs its purchase through
 * BYBillingClientHandler, with the fragment as the handler's callback. onCreateView binds the
 * views and requests the subscription's details. onOkResponse formats the price into the button
 * text, enables the button and keeps the SkuDetails that a later click passes to the billing flow.
 * Anonymous users get a registration dialog instead of the flow. The screen orientation is locked
 * before the flow starts and released on purchase success or failure.
 */
package com.meltavex.meltavex2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.meltavex.meltavex2.BYApplication;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.iap.BYBillingClientHandler;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.util.SpannedStringKt;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.concurrent.Callable;

public class BYSubShopAdFreeFragment extends Fragment implements BYBillingClientHandler.PurchaseProductCallback {

    private static final String SKU_AD_FREE_ONE_MONTH = "bihg3uue96yv6v6";
    /**
     * Billing prices come in micros, millionths of the currency unit, so dividing by this turns
     * 4990000 into 4.99.
     */
    private static final double DIVISOR = 1000000.0;
    /**
     * Passed to the plural string both as the count that chooses the plural form and as a format
     * argument.
     */
    private static final Integer SUB_PERIOD_AD_FREE_IN_MONTH = 1;
    Bundle bundle;
    @BindView(R.id.iv_background_benefits)
    ImageView backgroundImageView;
    @BindView(R.id.tv_image_view_header)
    TextView tvImageViewerHeader;
    @BindView(R.id.btn_option1)
    Button btnOption1;
    @BindView(R.id.tv_option1)
    TextView tvOption1;
    private BYBillingClientHandler mBYBillingClientHandlerBtn1;
    private SkuDetails mSkuDetailsBtn1;

    public static BYSubShopAdFreeFragment newInstance() {
        return new BYSubShopAdFreeFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the fields bound there are already set.
        backgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.sub_shop_foto_2));
        tvImageViewerHeader.setText(getString(R.string.subscription_lite_title));
        tvOption1.setText(R.string.subscription_lite_description);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_subscription_shop_adfree, container, false);
        ButterKnife.bind(this, contentView);
        mBYBillingClientHandlerBtn1 = new BYBillingClientHandler(this, getContext());
        // The reply comes back through this fragment's PurchaseProductCallback methods.
        mBYBillingClientHandlerBtn1.getPrice(SKU_AD_FREE_ONE_MONTH, BillingClient.SkuType.SUBS);
        return contentView;
    }

    @OnClick(R.id.btn_option1)
    public void purchase(View view) {
        if (!MeltaVex2.dataManager().getUserDAO().loadUser().isAnonymous()) {
            // Orientation stays locked while the billing flow runs. onPurchaseSuccess and
            // onPurchaseFailure release it.
            BYApplication.restrictOrientationChange((AppCompatActivity) getActivity());
            mBYBillingClientHandlerBtn1.launchBillingFlow(getActivity(), mSkuDetailsBtn1);
        } else {
            //noinspection NullableProblems
            BYDialogCreator.getInstance(getActivity()).createFullAccountRequiredDialog(new Callable<Void>() {
                @Override
                public Void call() {
                    Intent regIntent = new Intent(getActivity(), BYRegisterActivity.class);
                    regIntent.putExtra("anonymous_to_regular_registration", true);
                    startActivity(regIntent);
                    return null;
                }
            });
        }
    }

    @Override
    public void onSetupError() {
        String message = getString(R.string.error_billing_setup);
        BYDialogCreator.getInstance(getActivity()).createServerUserMessageError(message);
    }

    @Override
    public void onEmptyResponse(String skuType) {
        // Only an empty reply for the subscription type shows an error; other types are ignored
        // here.
        if (skuType.equals(BillingClient.SkuType.SUBS)) {
            String message = getString(R.string.error_no_product_found);
            BYDialogCreator.getInstance(getActivity()).createServerUserMessageError(message);
        }
    }

    @Override
    public void onOkResponse(SkuDetails skuDetails) {
        NumberFormat priceFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // DOWN truncates instead of rounding, so an amount of 4.999 shows as 4.99 with a two-digit
        // currency.
        priceFormat.setRoundingMode(RoundingMode.DOWN);
        Currency currency = Currency.getInstance(skuDetails.getPriceCurrencyCode());
        mSkuDetailsBtn1 = skuDetails;
        // The currency comes from the product's code, while symbols and separators follow the
        // device locale.
        priceFormat.setCurrency(currency);
        String price = priceFormat.format(skuDetails.getPriceAmountMicros()/DIVISOR);
        Spanned subscriptionButtonText = SpannedStringKt.getQuantityHtmlSpannedString(
                MeltaVex2.applicationContext,
                R.plurals.subscription_button_text,
                SUB_PERIOD_AD_FREE_IN_MONTH, SUB_PERIOD_AD_FREE_IN_MONTH, price);
        btnOption1.setText(subscriptionButtonText);
        btnOption1.setEnabled(true);
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        BYApplication.allowOrientationChange((AppCompatActivity) getActivity());
        // After a successful purchase the synchronizer service is sent a command, once the
        // orientation lock has been released.
        BYSynchronizerService.sendCommand(getContext(), 1);
    }

    @Override
    public void onPurchaseFailure(int billingResponseCode) {
        // 1: purchase cancelled by the user
        if (billingResponseCode != 1) {
            String message;
            // Both getString and the dialog need the fragment attached to its activity. When it is
            // detached, the error is dropped without a message.
            if (getActivity() != null && isAdded()) {
                // 7: item already owned
                if (billingResponseCode == 7) {
                    message = getString(R.string.error_product_already_owned);
                } else {
                    message = getString(R.string.error_while_purchasing);
                }
                BYDialogCreator.getInstance(getActivity()).createServerUserMessageError(message);
            }
        }
        // Released on every outcome, including a user cancel, so the screen can rotate again.
        BYApplication.allowOrientationChange((AppCompatActivity) getActivity());
    }
}

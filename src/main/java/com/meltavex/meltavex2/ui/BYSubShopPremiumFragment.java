/*
 * Shows the premium subscription shop: three subscription plans, each with its own billing
 * handler, plus a benefits pager on phones or a header text on tablets. onCreateView starts three
 * price lookups, and each reply arrives in onOkResponse. That method stores the plan's SkuDetails
 * and writes the monthly price onto the plan's button; once all three are stored, it also fills
 * the trial and savings texts. A click on a button launches the billing flow with the stored
 * details for that plan, but only for non-anonymous users; anonymous users get a dialog that leads
 * to registration. Screen rotation is locked while a purchase runs and released in the success and
 * failure callbacks.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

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
import com.meltavex.meltavex2.util.BYUtility;
import com.meltavex.meltavex2.util.SpannedStringKt;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Receives the billing replies from all three handlers; the methods below tell the plans apart by
 * SKU, not by which handler answered.
 */
public class BYSubShopPremiumFragment extends Fragment implements BYBillingClientHandler.PurchaseProductCallback {
    /**
     * Product ids for the three plans; onOkResponse matches each reply's SKU against them to pick
     * the button it fills.
     */
    private static final String SKU_PREMIUM_SHORTEST_PERIOD = "tdfputku4wvmoy6";
    private static final String SKU_PREMIUM_MEDIUM_PERIOD = "9rnkgcl8hux6tcx";
    private static final String SKU_PREMIUM_LONGEST_PERIOD = "4ka3ajweedto30l";
    /**
     * Plan lengths in months, used both to divide the plan price into a monthly price and as the
     * plural quantity in the button text.
     */
    private static final Integer SUB_PERIOD_SHORTEST_IN_MONTH = 1;
    private static final Integer SUB_PERIOD_MEDIUM_IN_MONTH = 3;
    private static final Integer SUB_PERIOD_LONGEST_IN_MONTH = 12;
    /**
     * Billing prices come in micros, millionths of the currency unit, so 4,990,000 micros become
     * 4.99.
     */
    private static final double DIVISOR = 1_000_000.0;

    /**
     * Details per button, null until that plan's price reply arrives; purchase passes them to
     * launchBillingFlow, and onOkResponse waits until all three are set before showing savings.
     */
    private SkuDetails mSkuDetailsBtn1;
    private SkuDetails mSkuDetailsBtn2;
    private SkuDetails mSkuDetailsBtn3;

    Bundle bundle;

    /**
     * Monthly prices kept between replies so the savings can be computed when the last of the
     * three replies arrives.
     */
    private double monthlyPriceShortest;
    private double monthlyPriceMedium;
    private double monthlyPriceLongest;


    @BindView(R.id.iv_background_benefits)
    ImageView backgroundImageView;

    @BindView(R.id.tv_benefits_header)
    TextView benefitsHeaderTextView;

    @BindView(R.id.tv_premium_subheading)
    TextView tvPremiumSubheading;

    @BindView(R.id.btn_option1)
    Button btnOption1;

    @BindView(R.id.btn_option2)
    Button btnOption2;

    @BindView(R.id.btn_option3)
    Button btnOption3;

    @BindView(R.id.tv_option1)
    TextView tvOption1;

    @BindView(R.id.tv_option2)
    TextView tvOption2;

    @BindView(R.id.tv_option3)
    TextView tvOption3;

    /**
     * Optional bindings: the phone branch of onViewCreated uses viewPager and the tablet branch
     * uses tvImageViewerHeader, so a layout may leave the other one out and it stays null.
     */
    @Nullable @BindView(R.id.vp_premium_benefits)
    BYNonSwipeableAndAutoViewPager viewPager;

    @Nullable @BindView(R.id.tv_image_view_header)
    TextView tvImageViewerHeader;

    /**
     * One handler per plan, each created with this fragment as its callback.
     */
    private BYBillingClientHandler mBYBillingClientHandlerBtn1;
    private BYBillingClientHandler mBYBillingClientHandlerBtn2;
    private BYBillingClientHandler mBYBillingClientHandlerBtn3;


    public static BYSubShopPremiumFragment newInstance(){
        return new BYSubShopPremiumFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_by_subscription_type, container, false);
        ButterKnife.bind(this, view);

        // The lookups are asynchronous, so replies may come in any order and possibly after the
        // view is gone, which is why onOkResponse checks getView().
        mBYBillingClientHandlerBtn1 = new BYBillingClientHandler(BYSubShopPremiumFragment.this, getContext());
        mBYBillingClientHandlerBtn1.getPrice(SKU_PREMIUM_SHORTEST_PERIOD, BillingClient.SkuType.SUBS);
        mBYBillingClientHandlerBtn2 = new BYBillingClientHandler(BYSubShopPremiumFragment.this, getContext());
        mBYBillingClientHandlerBtn2.getPrice(SKU_PREMIUM_MEDIUM_PERIOD, BillingClient.SkuType.SUBS);
        mBYBillingClientHandlerBtn3 = new BYBillingClientHandler(BYSubShopPremiumFragment.this, getContext());
        mBYBillingClientHandlerBtn3.getPrice(SKU_PREMIUM_LONGEST_PERIOD, BillingClient.SkuType.SUBS);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.sub_shop_foto_1));

        // Phones get the auto-scrolling benefits pager; tablets only get a header text.
        if(!getResources().getBoolean(R.bool.isTablet)){

            viewPager.startAutoScroll(4000);
            viewPager.setInterval(3000);
            viewPager.setCycle(true);
            viewPager.setSwipeEnabled(true);
            viewPager.setStopScrollWhenTouch(true);

            // Each bundle describes one pager page, with a drawable id and a string id for the
            // right slot and for the left slot; the adapter hands each bundle unchanged to
            // BYSubShopBenefitsFragment.newInstance.
            ArrayList<Bundle> premiumBenefits = new ArrayList<>();
            Bundle bundle1 = new Bundle();
            Bundle bundle2 = new Bundle();
            Bundle bundle3 = new Bundle();
            bundle1.putInt("right_icon_drawable_r_id", R.drawable.ic_sub_benefit_adfree);
            bundle1.putInt("right_icon_text_id", R.string.subscription_no_ad);
            bundle1.putInt("left_icon_drawable_r_id", R.drawable.ic_sub_benefit_group_add);
            bundle1.putInt("left_icon_text_r_id", R.string.subscription_groups);
            bundle2.putInt("right_icon_drawable_r_id", R.drawable.ic_sub_benefit_cloud_upload);
            bundle2.putInt("right_icon_text_id", R.string.subscription_cloud);
            bundle2.putInt("left_icon_drawable_r_id", R.drawable.ic_sub_benefit_settings_applications);
            bundle2.putInt("left_icon_text_r_id", R.string.subscription_settings);
            bundle3.putInt("right_icon_drawable_r_id", R.drawable.ic_sub_benefit_devices);
            bundle3.putInt("right_icon_text_id", R.string.subscription_devices);
            bundle3.putInt("left_icon_drawable_r_id", R.drawable.ic_sub_benefit_headset_mic);
            bundle3.putInt("left_icon_text_r_id", R.string.subscription_headphone);
            premiumBenefits.add(bundle1);
            premiumBenefits.add(bundle2);
            premiumBenefits.add(bundle3);

            // The child fragment manager is used because the pages are fragments nested inside
            // this one.
            SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager(), premiumBenefits);
            viewPager.setAdapter(adapter);
        } else{
            tvImageViewerHeader.setText(getString(R.string.subscription_premium_title));
        }
        benefitsHeaderTextView.setText(R.string.subscription_reasons);
    }

    @OnClick({R.id.btn_option1, R.id.btn_option2, R.id.btn_option3})
    public void purchase(View view) {

        // Only full accounts may buy; in the anonymous case a dialog is shown, and its callback
        // opens registration with the anonymous_to_regular_registration flag set.
        if (!MeltaVex2.dataManager().getUserDAO().loadUser().isAnonymous()) {
            // Rotation stays locked until onPurchaseSuccess or onPurchaseFailure releases it.
            BYApplication.restrictOrientationChange((AppCompatActivity) getActivity());
            switch (view.getId()) {
                case R.id.btn_option1:
                    mBYBillingClientHandlerBtn1.launchBillingFlow(getActivity(), mSkuDetailsBtn1);
                    break;
                case R.id.btn_option2:
                    mBYBillingClientHandlerBtn2.launchBillingFlow(getActivity(), mSkuDetailsBtn2);
                    break;
                case R.id.btn_option3:
                    mBYBillingClientHandlerBtn3.launchBillingFlow(getActivity(), mSkuDetailsBtn3);
                    break;
            }
        } else {
            BYDialogCreator.getInstance(getActivity()).createFullAccountRequiredDialog(new Callable<Void>() {
                @Override
                public Void call() {
                    final Intent intent = new Intent(getActivity(), BYRegisterActivity.class);
                    intent.putExtra("anonymous_to_regular_registration", true);
                    startActivity(intent);
                    return null;
                }
            });
        }
    }

    @Override
    public void onSetupError() {
        // The answer may come after this page has left its activity.
        if (!isAdded()) {
            return;
        }
        String reason = getString(R.string.error_billing_setup);
        BYDialogCreator.getInstance(getActivity()).createServerUserMessageError(reason);
    }

    @Override
    public void onEmptyResponse(String skuType) {
        // Only an empty subscription lookup raises the dialog; replies for other product types are
        // ignored, as are replies after this page has left its activity.
        if (skuType.equals(BillingClient.SkuType.SUBS) && isAdded()) {
            String reason = getString(R.string.error_no_product_found);
            BYDialogCreator.getInstance(getActivity()).createServerUserMessageError(reason);
        }
    }

    @Override
    public void onOkResponse(SkuDetails skuDetails) {
        // A price that arrives after the page's views are gone has nothing to fill.
        if (getView() == null) {
            return;
        }
        String sku = skuDetails.getSku();
        final String currencyCode = skuDetails.getPriceCurrencyCode();

        // Currency.getInstance throws IllegalArgumentException for a code it does not know, so
        // such a reply ends the method here.
        Currency currency = Currency.getInstance(currencyCode);

        // Uses the device locale's layout with the store's currency; RoundingMode.DOWN truncates,
        // so a monthly 3.3333 shows as 3.33 and 9.999 as 9.99.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setRoundingMode(RoundingMode.DOWN);
        format.setCurrency(currency);

        double shortestPlanPrice;
        double longerPlanPrice;

        // Each branch stores the details, divides the plan price by its months and puts the
        // per-month price on its button. For example, 11,970,000 micros for the three-month plan
        // gives 11.97 / 3 = 3.99 per month.
        switch (sku) {
            case SKU_PREMIUM_SHORTEST_PERIOD:
                mSkuDetailsBtn1 = skuDetails;
                shortestPlanPrice = skuDetails.getPriceAmountMicros() / DIVISOR;
                monthlyPriceShortest = shortestPlanPrice / SUB_PERIOD_SHORTEST_IN_MONTH;
                String subPriceMonth = format.format(monthlyPriceShortest);
                Spanned subText = SpannedStringKt.getQuantityHtmlSpannedString(MeltaVex2.applicationContext, R.plurals.subscription_button_text, SUB_PERIOD_SHORTEST_IN_MONTH, SUB_PERIOD_SHORTEST_IN_MONTH, subPriceMonth);
                btnOption1.setText(subText);
                btnOption1.setEnabled(true);
                break;
            case SKU_PREMIUM_MEDIUM_PERIOD:
                mSkuDetailsBtn2 = skuDetails;
                longerPlanPrice = skuDetails.getPriceAmountMicros() / DIVISOR;
                monthlyPriceMedium = longerPlanPrice / SUB_PERIOD_MEDIUM_IN_MONTH;
                subPriceMonth = format.format(monthlyPriceMedium);
                subText = SpannedStringKt.getQuantityHtmlSpannedString(MeltaVex2.applicationContext, R.plurals.subscription_button_text, SUB_PERIOD_MEDIUM_IN_MONTH,
                        SUB_PERIOD_MEDIUM_IN_MONTH, subPriceMonth);
                btnOption2.setText(subText);
                btnOption2.setEnabled(true);
                break;
            case SKU_PREMIUM_LONGEST_PERIOD:
                mSkuDetailsBtn3 = skuDetails;
                longerPlanPrice = skuDetails.getPriceAmountMicros() / DIVISOR;
                monthlyPriceLongest = longerPlanPrice / SUB_PERIOD_LONGEST_IN_MONTH;
                subPriceMonth = format.format(monthlyPriceLongest);
                subText = SpannedStringKt.getQuantityHtmlSpannedString(MeltaVex2.applicationContext, R.plurals.subscription_button_text, SUB_PERIOD_LONGEST_IN_MONTH, SUB_PERIOD_LONGEST_IN_MONTH, subPriceMonth);
                btnOption3.setText(subText);
                btnOption3.setEnabled(true);
                break;
        }

        // Savings compare each longer plan's monthly price with the shortest one: 4.99 against
        // 3.99 gives round(1.00 / 4.99 * 100) = round(20.04) = 20 percent. A zero shortest price
        // makes the division NaN or infinite, which Math.round turns into 0 or Long.MAX_VALUE.
        if (mSkuDetailsBtn1 != null && mSkuDetailsBtn2 != null && mSkuDetailsBtn3 != null) {
            long savingsLongest = Math.round(((monthlyPriceShortest -
                    monthlyPriceLongest) / monthlyPriceShortest) * 100);
            long savingsMedium = Math.round(((monthlyPriceShortest -
                    monthlyPriceMedium) / monthlyPriceShortest) * 100);
            // The trial period is read from whichever plan's details arrived last, as an ISO 8601
            // duration that BYUtility turns into text.
            String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
            tvPremiumSubheading.setText(SpannedStringKt.getHtmlSpannedString(MeltaVex2.applicationContext, R.string.subscription_trial, BYUtility.createStringFromISO8601(freeTrialPeriod, MeltaVex2.applicationContext)));
            // The shortest plan is the baseline and has no savings, so its savings text is hidden.
            tvOption1.setVisibility(View.GONE);
            tvOption2.setText(SpannedStringKt.getHtmlSpannedString(MeltaVex2.applicationContext, R.string.subscription_savings, savingsMedium));
            tvOption3.setText(SpannedStringKt.getHtmlSpannedString(MeltaVex2.applicationContext, R.string.subscription_savings, savingsLongest));
        }
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        // Releases the rotation lock set in purchase, then passes command 1 to
        // BYSynchronizerService.
        BYApplication.allowOrientationChange((AppCompatActivity) getActivity());
        BYSynchronizerService.sendCommand(getContext(), 1);
    }

    @Override
    public void onPurchaseFailure(int responseCode) {
        // A user cancel shows no dialog; an already-owned item gets its own message, and every
        // other code gets the general purchase error. The dialog is skipped when the page is no
        // longer attached.
        if(responseCode != BillingClient.BillingResponseCode.USER_CANCELED){
            if (getActivity() != null && isAdded()) {
                String reason;
                if(responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                    reason = getString(R.string.error_product_already_owned);
                } else{
                    reason = getString(R.string.error_while_purchasing);
                }
                BYDialogCreator.getInstance(getActivity()).createServerUserMessageError(reason);
            }
        }
        // Runs for every code, including cancel, so rotation is unlocked after any failed flow.
        BYApplication.allowOrientationChange((AppCompatActivity) getActivity());

    }


    /**
     * Serves one BYSubShopBenefitsFragment per benefits bundle; the page count is the list size,
     * which is three as built in onViewCreated.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        Bundle bundle;
        ArrayList<Bundle> premiumBenefitsBundleArrayList;



        SectionsPagerAdapter(FragmentManager fm, ArrayList<Bundle> premiumBenefitsBundleArrayList) {
            super(fm);
            this.premiumBenefitsBundleArrayList = premiumBenefitsBundleArrayList;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions below getCount, so get stays inside the list.
            return BYSubShopBenefitsFragment.newInstance(premiumBenefitsBundleArrayList.get(position));

        }

        @Override
        public int getCount() {
            return premiumBenefitsBundleArrayList.size();
        }

    }
}

/*
 * Shows shop products as cards, each with an image, a title and a purchase button whose price
 * comes from Google Play Billing. Binding a card disables the button, starts an image load through
 * Picasso and starts a price query through BYBillingClientHandler. The holder itself receives both
 * results as callbacks. A price reply stores the SkuDetails and enables the button with the price,
 * and a click then hands those details to the listener given to the adapter.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.iap.BYBillingClientHandler;
import com.meltavex.meltavex2.model.BYShopProduct;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class BYShopProductAdapter extends BYAbstractAdapter<BYShopProduct, BYShopProductAdapter.ShopProductViewHolder> {

    private Context mContext;
    /**
     * Kept alongside the copy passed to the base class because only this typed interface has
     * onPurchaseClick.
     */
    private ShopProductClickListener mPurchaseClickListener;

    public BYShopProductAdapter(Context context, ShopProductClickListener purchaseClickListener) {
        super(purchaseClickListener);
        mContext = context;
        mPurchaseClickListener = purchaseClickListener;
    }

    @Override
    public ShopProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(R.layout.shop_product_card, parent);
        return new ShopProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShopProductViewHolder viewHolder, BYShopProduct product) {
        viewHolder.mTitle.setText(product.getName());
        // Disabling first puts a recycled card back into the ellipsis state. Its button then
        // cannot be clicked with the previous product's SkuDetails until the new price arrives in
        // onOkResponse.
        viewHolder.disableButton();
        viewHolder.loadProductImage(product);
        viewHolder.loadPrice(product);
    }

    interface ShopProductClickListener extends AdapterClickListener<BYShopProduct> {
        void onPurchaseClick(SkuDetails product);
    }

    /**
     * A non-static inner class, so it reaches the adapter's mContext and mPurchaseClickListener
     * directly. It is both the Picasso callback for the image and the billing callback for the
     * price.
     */
    class ShopProductViewHolder extends BasicViewHolder implements Callback, BYBillingClientHandler.PurchaseProductCallback {

        @BindView(R.id.iv_product)
        ImageView mProductImage;
        @BindView(R.id.tv_title)
        TextView mTitle;
        @BindView(R.id.btn_purchase)
        Button mPurchaseButton;
        @BindView(R.id.progress_bar_load_image)
        ProgressBar mSpinner;
        @BindView(R.id.view_switcher)
        ViewSwitcher mViewSwitcher;

        private SkuDetails mSkuDetails;

        ShopProductViewHolder(View v) {
            super(v);
        }

        private void loadProductImage(BYShopProduct product) {
            // Only an exactly empty URL shows the default image directly. Any other value goes
            // through Picasso, and a failed load ends in onError with the same default image.
            if (!"".equals(product.getImageUrl())) {
                Picasso.get().load(product.getImageUrl()).into(mProductImage, this);
            } else {
                showDefaultImage();
            }
        }

        private void showDefaultImage() {
            // Set on every call, so a recycled card does not keep the previous product's image.
            mProductImage.setImageResource(R.drawable.ic_launcher);
            // showNext cycles through the switcher's children, so checking the current view keeps
            // a second call from switching back to the spinner.
            if (mViewSwitcher.getCurrentView() == mSpinner) {
                mViewSwitcher.showNext();
            }
        }

        private void loadPrice(BYShopProduct product) {
            // A new handler is created on every bind, with this holder as the callback that
            // receives the price.
            new BYBillingClientHandler(this, mContext).getPrice(product.getProductId(), BillingClient.SkuType.INAPP);
        }

        private void enableButton(String price) {
            mPurchaseButton.setAlpha(1);
            mPurchaseButton.setEnabled(true);
            mPurchaseButton.setText(price);
        }

        private void disableButton() {
            mPurchaseButton.setAlpha(0.5F);
            mPurchaseButton.setEnabled(false);
            mPurchaseButton.setText("\u2026");
        }

        @OnClick(R.id.btn_purchase)
        public void purchase() {
            // mSkuDetails is set only by onOkResponse, and the button stays disabled until then.
            mPurchaseClickListener.onPurchaseClick(mSkuDetails);
        }

        @Override
        public void onOkResponse(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            enableButton(skuDetails.getPrice());
        }

        /**
         * With no product found, the button keeps the disabled ellipsis state.
         */
        @Override
        public void onEmptyResponse(String skuType) {

        }

        @Override
        public void onSuccess() {
            if (mViewSwitcher.getCurrentView() == mSpinner) {
                mViewSwitcher.showNext();
            }
        }

        @Override
        public void onError(Exception e) {
            showDefaultImage();
        }

        @Override
        public void onPurchaseSuccess(Purchase purchase) {

        }

        @Override
        public void onPurchaseFailure(int billingResponseCode) {

        }

        @Override
        public void onSetupError() {

        }
    }
}

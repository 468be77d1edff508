// Stand-in for Play Billing 1.x BillingClient: there is no store here, so every call answers
// BILLING_UNAVAILABLE and nothing is ever bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BillingClient {

    /** Response codes of the billing calls. */
    public static final class BillingResponse {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponse() {
        }
    }

    /** The same response codes under the name some callers use. */
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = BillingResponse.FEATURE_NOT_SUPPORTED;
        public static final int SERVICE_DISCONNECTED = BillingResponse.SERVICE_DISCONNECTED;
        public static final int OK = BillingResponse.OK;
        public static final int USER_CANCELED = BillingResponse.USER_CANCELED;
        public static final int SERVICE_UNAVAILABLE = BillingResponse.SERVICE_UNAVAILABLE;
        public static final int BILLING_UNAVAILABLE = BillingResponse.BILLING_UNAVAILABLE;
        public static final int ITEM_UNAVAILABLE = BillingResponse.ITEM_UNAVAILABLE;
        public static final int DEVELOPER_ERROR = BillingResponse.DEVELOPER_ERROR;
        public static final int ERROR = BillingResponse.ERROR;
        public static final int ITEM_ALREADY_OWNED = BillingResponse.ITEM_ALREADY_OWNED;
        public static final int ITEM_NOT_OWNED = BillingResponse.ITEM_NOT_OWNED;

        private BillingResponseCode() {
        }
    }

    /** Product types. */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /**
     * The context is ignored here, while Play Billing keeps it to bind to the store's billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void consumeAsync(String purchaseToken, ConsumeResponseListener listener);

    public abstract int launchBillingFlow(Activity activity, BillingFlowParams params);

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A builder with no listener still builds here, whereas Play Billing's build() throws
         * IllegalArgumentException when no purchases-updated listener was set.
         */
        public BillingClient build() {
            return new UnavailableBillingClient(listener);
        }
    }

    /** The only client here: the store cannot be reached, so billing is unavailable. */
    private static final class UnavailableBillingClient extends BillingClient {

        private static final int UNAVAILABLE = BillingResponse.BILLING_UNAVAILABLE;

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener purchasesUpdatedListener;

        UnavailableBillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            mainHandler.post(() -> listener.onBillingSetupFinished(UNAVAILABLE));
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(UNAVAILABLE, null));
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            return new Purchase.PurchasesResult(UNAVAILABLE, null);
        }

        @Override
        public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
            mainHandler.post(() -> listener.onConsumeResponse(UNAVAILABLE, purchaseToken));
        }

        /** The failed flow is also reported to the purchases listener, where its result goes. */
        @Override
        public int launchBillingFlow(Activity activity, BillingFlowParams params) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(UNAVAILABLE, null));
            return UNAVAILABLE;
        }
    }
}

/*
 * Wraps a Play Billing client so callers can look up a product's details, list owned purchases,
 * consume purchase tokens and start a purchase, with results reported through one of two callback
 * interfaces. Each public operation opens a connection with startConnection and does its work only
 * inside onBillingSetupFinished, so every result arrives asynchronously. The handler is also the
 * client's purchases-updated listener, so the outcome of a launched purchase flow comes back
 * through onPurchasesUpdated. The constructor decides which callback is present: getPrice and
 * purchase updates report to the product callback, while getPurchases reports to the purchases
 * callback.
 */
package com.meltavex.meltavex2.iap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * BYBillingClientHandler to handle several calls from a user to Play Billing
 */
public class BYBillingClientHandler implements PurchasesUpdatedListener {

    /**
     * Built the same way in every constructor, always with this handler registered as the
     * purchases-updated listener.
     */
    private BillingClient mBillingClient;
    /**
     * Set only by the purchase constructor; getPrice and onPurchasesUpdated call it, so it must be
     * present before those run.
     */
    private PurchaseProductCallback mPurchaseProductCallback;
    /**
     * Set only by the purchases constructor and used only by getPurchases; with the context-only
     * constructor both callback fields stay null.
     */
    private GetPurchasesCallback mGetPurchasesCallback;

    /**
     * Handle response of a SKU details query
     */
    private SkuDetailsResponseListener mSkuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
            // An OK code with a non-empty list sends each SKU's details separately to
            // onOkResponse, so a caller may get several calls for one query.
            if (responseCode == BillingClient.BillingResponse.OK
                    && !skuDetailsList.isEmpty()) {
                for (SkuDetails details : skuDetailsList) {
                    mPurchaseProductCallback.onOkResponse(details);
                }
            } else {
                // Both a non-OK code and an empty list end here, and the type reported is always
                // INAPP, even when the query asked for subscriptions.
                mPurchaseProductCallback.onEmptyResponse(BillingClient.SkuType.INAPP);
            }
        }
    };

    public interface GetPurchasesCallback {
        void onSetupError();
        void purchasesFound(Purchase.PurchasesResult purchasesResult);
        void noPurchasesFound();
    }

    public interface PurchaseProductCallback {
        void onSetupError();
        void onOkResponse(SkuDetails skuDetails);
        void onEmptyResponse(String type);
        void onPurchaseSuccess(Purchase purchase);
        void onPurchaseFailure(int responseCode);
    }

    /**
     * Constructor to create a new BYBillingClientHandler with a callback
     *
     * @param purchaseProductCallback
     *            callback for a purchase
     * @param context
     *            context of the activity or application
     */
    public BYBillingClientHandler(PurchaseProductCallback purchaseProductCallback, Context context) {
        mPurchaseProductCallback = purchaseProductCallback;
        mBillingClient = BillingClient.newBuilder(context).setListener(this).build();
    }

    /**
     * Constructor to create a new BYBillingClientHandler for querying purchases
     *
     * @param getPurchasesCallback
     *            callback for returning purchases
     * @param context
     *            context of the activity or application
     */
    public BYBillingClientHandler(GetPurchasesCallback getPurchasesCallback, Context context) {
        this.mGetPurchasesCallback = getPurchasesCallback;
        mBillingClient = BillingClient.newBuilder(context).setListener(this).build();
    }

    /**
     * Constructor to create a new BYBillingClientHandler
     *
     * @param context
     *            context of the activity or application
     */
    public BYBillingClientHandler(Context context) {
        mBillingClient = BillingClient.newBuilder(context).setListener(this).build();
    }

    /**
     * Method to get price and currency of a product from Play Billing
     *
     * @param sku
     *            SKU of the product
     * @param skuType
     *            inapp or subs
     */
    public void getPrice(final String sku, final String skuType) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // Only the one requested SKU is queried; the response goes to the shared
                    // listener above.
                    List<String> skuList = Collections.singletonList(sku);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList)
                            .setType(skuType);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            mSkuDetailsResponseListener);
                } else {
                    // A failed setup is reported through the product callback, and no query is
                    // sent.
                    mPurchaseProductCallback.onSetupError();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Query Purchases
     */
    public void getPurchases() {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // Both product types are queried synchronously on the connected client, and
                    // both results must be OK for any purchases to be reported.
                    Purchase.PurchasesResult inAppResult = mBillingClient
                            .queryPurchases(BillingClient.SkuType.INAPP);
                    Purchase.PurchasesResult subsResult = mBillingClient
                            .queryPurchases(BillingClient.SkuType.SUBS);
                    if (inAppResult.getResponseCode() == BillingClient.BillingResponse.OK &&
                            subsResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                        // Both lists must be non-null and at least one must hold purchases; for
                        // example, zero in-app purchases and two subscriptions still lead to
                        // purchasesFound.
                        if (inAppResult.getPurchasesList() != null &&
                                subsResult.getPurchasesList() != null &&
                                (!subsResult.getPurchasesList().isEmpty() ||
                                        !inAppResult.getPurchasesList().isEmpty())) {
                            // Subscriptions are appended to the in-app result's own list, so the
                            // single result passed on holds both kinds; with the example above it
                            // carries the two subscriptions.
                            inAppResult.getPurchasesList().addAll(subsResult.getPurchasesList());
                            mGetPurchasesCallback.purchasesFound(inAppResult);
                        } else {
                            mGetPurchasesCallback.noPurchasesFound();
                        }
                    } else {
                        // A failed query for either type is reported as no purchases rather than
                        // as a setup error.
                        mGetPurchasesCallback.noPurchasesFound();
                    }
                } else {
                    mGetPurchasesCallback.onSetupError();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Consume consumable products (INAPP)
     *
     * @param purchaseTokens
     *            List of tokens of the purchases
     */
    public void consumePurchases(final List<String> purchaseTokens) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Every token is consumed without checking the setup response code, and each
                // consume result is received but not acted on.
                for (String token : purchaseTokens) {
                    mBillingClient.consumeAsync(token, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(int responseCode, String purchaseToken) {

                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Launch the purchase flow
     *
     * @param activity
     * 				  context of the activity
     */
    public void launchBillingFlow(final Activity activity, final SkuDetails skuDetails) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // The purchase flow is launched whatever the setup code is; its outcome arrives
                // later through onPurchasesUpdated on this handler.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails).build();
                mBillingClient.launchBillingFlow(activity, flowParams);
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Implementation of the PurchasesUpdatedListener Interface for a purchase
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // An OK code reports every purchase in the list as a success; any other code, or OK with a
        // null list, calls onPurchaseFailure once with that code.
        if (responseCode == BillingClient.BillingResponse.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                mPurchaseProductCallback.onPurchaseSuccess(purchase);
            }
        } else {
            mPurchaseProductCallback.onPurchaseFailure(responseCode);
        }
    }

}

// Stand-in for Play Billing 1.x SkuDetails: a product's details, read from the store's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    /** The formatted price with its currency sign. */
    public String getPrice() {
        return json.optString("price");
    }

    /** The price in millionths of the currency unit. */
    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    /** ISO 8601 period of a subscription's free trial, or "" if it has none. */
    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod");
    }
}

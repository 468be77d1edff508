package com.meltavex.meltavex2.cloud;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the Play purchases found before a sync to the server, which checks them and grants the
 * rights they pay for. The rights reach the device with the user's next download.
 */
public class BYPurchaseVerificationHandler {

    private static List<Purchase> purchasesToVerify = new ArrayList<>();

    public static synchronized List<Purchase> getPurchasesToVerify() {
        return purchasesToVerify;
    }

    public static synchronized void setPurchasesToVerify(List<Purchase> purchases) {
        purchasesToVerify = purchases != null ? new ArrayList<>(purchases) : new ArrayList<Purchase>();
    }

    /**
     * POST /User/{cloudId}/IAP/android/verify with
     * {"packageName":"..","purchases":[{"originalJson":"..","signature":".."}]}. Sends nothing
     * when no purchase is queued.
     */
    public void verify(BYRESTConnector connector, Context context) throws Exception {
        List<Purchase> purchases = new ArrayList<>(getPurchasesToVerify());
        if (purchases.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Purchase purchase : purchases) {
            JSONObject json = new JSONObject();
            json.put("originalJson", purchase.getOriginalJson());
            json.put("signature", purchase.getSignature());
            array.put(json);
        }
        JSONObject body = new JSONObject();
        body.put("packageName", context.getPackageName());
        body.put("purchases", array);

        connector.requestResourceFromUserService(Object.class, "IAP/android/verify", body.toString(), false, true);
        getPurchasesToVerify().removeAll(purchases);
    }
}

// Stand-in for the Play Billing 1.x class com.android.billingclient.api.Purchase: an in-app purchase
// read from its JSON record.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    private final JSONObject parsedJson;

    /**
     * The signature is dropped here, unlike the library's Purchase, which keeps it and returns it
     * from getSignature.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return parsedJson.optString("orderId");
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getPurchaseToken() {
        return parsedJson.optString("token", parsedJson.optString("purchaseToken"));
    }

    public static class PurchasesResult {
        private final List<Purchase> purchaseList;
        private final int responseCode;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.purchaseList = purchasesList;
            this.responseCode = responseCode;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchaseList;
        }
    }
}

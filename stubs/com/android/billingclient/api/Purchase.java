/*
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing); see BillingClient.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    final String productId;
    private final String purchaseToken;

    Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        JSONObject json = new JSONObject(originalJson);
        this.productId = json.optString("productId");
        this.purchaseToken = json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}

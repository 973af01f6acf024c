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
    private final int purchaseState;

    Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        JSONObject json = new JSONObject(originalJson);
        this.productId = json.optString("productId");
        this.purchaseToken = json.optString("purchaseToken");
        this.purchaseState = json.optInt("purchaseState");
    }

    /** The JSON's purchaseState is 0 once paid and 2 while the payment is still pending. */
    public int getPurchaseState() {
        return purchaseState == 0 ? PurchaseState.PURCHASED
                : purchaseState == 2 ? PurchaseState.PENDING : PurchaseState.UNSPECIFIED_STATE;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * Reads only the purchaseToken key, while the library's Purchase first tries a token key and
     * falls back to this one.
     */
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

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}

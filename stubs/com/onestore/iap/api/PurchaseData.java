/*
 * Stand-in for the ONE store purchase record (com.onestore.iap.api.PurchaseData); see PurchaseClient.
 */
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String purchaseData;
    private final JSONObject json;

    PurchaseData(String purchaseData) throws JSONException {
        this.purchaseData = purchaseData;
        this.json = new JSONObject(purchaseData);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    @Override
    public String toString() {
        return purchaseData;
    }
}

/*
 * Stand-in for the ONE store IAP result codes (com.onestore.iap.api.IapResult); see PurchaseClient.
 */
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED("Payment was not made (store stand-in)"),
    RESULT_ITEM_ALREADY_OWNED("Item already owned"),
    RESULT_ITEM_NOT_OWNED("Item not owned"),
    RESULT_NEED_LOGIN("Store login required");

    private final String description;

    IapResult(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

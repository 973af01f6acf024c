/*
 * Stand-in for the ONE store IAP product types (com.onestore.iap.api.IapEnum); see PurchaseClient.
 */
package com.onestore.iap.api;

public class IapEnum {
    public enum ProductType {
        IN_APP("inapp");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}

/*
 * Stand-in for the ONE store product details (com.onestore.iap.api.ProductDetail); see PurchaseClient.
 */
package com.onestore.iap.api;

public class ProductDetail {
    private final String productId;
    private final String type;

    ProductDetail(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    /**
     * Gives the product id as the title, and getPrice always gives "0", unlike the store's listed
     * values.
     */
    public String getTitle() {
        return productId;
    }

    public String getPrice() {
        return "0";
    }

    @Override
    public String toString() {
        return "ProductDetail{productId=" + productId + ", type=" + type + ", title=" + productId + ", price=0}";
    }
}

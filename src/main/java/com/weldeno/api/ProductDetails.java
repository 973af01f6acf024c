/*
 * App-facing copy of a Play Billing SkuDetails, so callers read plain fields instead of the
 * billing library type. Every field is @Keep so it survives shrinking.
 */
package com.weldeno.api;

import android.support.annotation.Keep;

import com.android.billingclient.api.SkuDetails;

@Keep
public class ProductDetails {
    @Keep
    public String description;
    @Keep
    public String originalJson;
    @Keep
    public String price;
    /**
     * Price in micro-units: 1.99 in the listed currency is stored as 1990000.
     */
    @Keep
    public long priceAmountMicros;
    @Keep
    public String productId;
    @Keep
    public String title;
    @Keep
    public String type;
    @Keep
    public String priceCurrencyCode;
    /**
     * Copies each value once; productId comes from getSku. Later changes to the SkuDetails are not
     * reflected, and a null argument throws NullPointerException.
     */
    public static ProductDetails fromSkuDetails(SkuDetails skuDetails){
        ProductDetails productDetails = new ProductDetails();
        productDetails.description = skuDetails.getDescription();
        productDetails.title = skuDetails.getTitle();
        productDetails.originalJson = skuDetails.getOriginalJson();
        productDetails.price = skuDetails.getPrice();
        productDetails.priceAmountMicros = skuDetails.getPriceAmountMicros();
        productDetails.productId = skuDetails.getSku();
        productDetails.type = skuDetails.getType();
        productDetails.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        return productDetails;
    }
}

/*
 * Carries purchases as raw data plus a JSON array string, as handlePurchases builds them and
 * consumePurchases reads them.
 */
package com.weldeno.moduel.pay.googleplay;

public class PurchaseBundle {

    /**
     * 购买数据的json数组字符串
     */
    public String purchaseJson;
    /**
     * 原始购买数据
     */
    public Object data;

    public PurchaseBundle(Object data, String purchaseJson) {
        this.data = data;
        this.purchaseJson = purchaseJson;
    }

}

/*
 * Data holder for one purchase request, filled by the game and read through getters; no setter
 * checks its input.
 */
package com.ixdevel.mwsdk;

/**
 * 支付参数，price 单位为分
 */
public class PayParams {
    private String productId;
    private String productName;
    /**
     * In cents, so a price of 6.00 is stored as 600.
     */
    private int price;
    /**
     * buyNum is not checked and no total is computed here, so 0 or a negative count passes through
     * as set.
     */
    private int buyNum;
    private String orderID;
    /**
     * extension is an opaque String carried unchanged alongside the order.
     */
    private String extension;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}

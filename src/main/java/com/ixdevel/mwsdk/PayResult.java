/*
 * Result object for a payment, built by one of two factories; code 0 means success and cpOrder is
 * set apart from them.
 */
package com.ixdevel.mwsdk;

/**
 * 支付结果，code 为 0 表示成功
 */
public class PayResult {
    public static final int SUCCESS = 0;
    public int code;
    public String msg;
    /**
     * Unlike code and msg this field is private and neither factory sets it, so it stays null
     * until setCpOrder is called.
     */
    private String cpOrder;

    public static PayResult createSuccessResult() {
        return new PayResult();
    }

    public static PayResult createFaileResult(int code, String msg) {
        PayResult result = new PayResult();
        result.code = code;
        result.msg = msg;
        return result;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public void setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
    }
}

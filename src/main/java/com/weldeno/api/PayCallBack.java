/*
 * Payment callback giving the order number on success or a message on failure.
 */
package com.weldeno.api;

/**
 * 支付回调接口
 */
public interface PayCallBack extends SdkCallBack {

    void success(String orderNo);

    void failed(String msg);
}

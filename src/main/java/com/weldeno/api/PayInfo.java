/*
 * Payment request that the game fills in and passes to WeldeNo.pay. @Keep stops shrinking from
 * renaming or dropping its fields.
 */
package com.weldeno.api;

import android.support.annotation.Keep;

@Keep
public class PayInfo {
    @Keep
    public String orderNo;
    @Keep
    public String productId;
    @Keep
    public String money;
    @Keep
    public String productName;
    @Keep
    public int gameMoney;
    @Keep
    public String payExtra;
}

/*
 * Runs one MyCard purchase: shows the spinner, posts the order parameters PayOrder builds, and on
 * a usable reply records the order id with LifeCycleManager and the trackers before opening the
 * MyCard SDK. A paid SDK result goes to PayOrder.checkOrderStatus; an unpaid result or an order
 * failure goes to LifeCycleManager.onPayFailed.
 */
package com.weldeno.moduel.mycard;

import android.app.Activity;
import android.text.TextUtils;

import com.ixdevel.res.RR;
import com.weldeno.api.PayInfo;
import com.weldeno.internal.AnalyticsTracker;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.internal.TrackingHelper;
import com.weldeno.net.HttpClient;
import com.weldeno.net.ResultCallback;
import com.weldeno.ui.widget.LoadingDialog2;

import org.json.JSONObject;

import tw.com.mycard.sdk.libs.MyCardPay;

/**
 * pay_type 5: the order is created on the pay server as PayOrder does, then paid in the MyCard SDK.
 * A payment the SDK reports made is checked with pay/orderStatus before the game hears of it.
 */
public class MycardPayManager {

    public static void startPay(final Activity activity, final PayInfo info) {
        LoadingDialog2.show(activity);
        HttpClient.postJson(PayOrder.orderParams(info), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LoadingDialog2.dismiss();
                // A null reply or an empty sdk_orderno goes to onError(-1, null), which, as -1 is
                // not above 200, shows the generic order-failed text.
                final String orderId = result == null ? null : result.optString("sdk_orderno");
                if (TextUtils.isEmpty(orderId)) {
                    onError(-1, null);
                    return;
                }
                LifeCycleManager.getInstance().setPayOrderId(orderId);
                // A missing usd_amt is tracked as 0; the same amount is passed to TrackingHelper
                // in both amount slots.
                float amt = (float) result.optDouble("usd_amt", 0);
                TrackingHelper.setOrder(info.productId, orderId, "usd", amt, amt);
                AnalyticsTracker.trackOrder(activity, orderId, amt, "usd");
                MyCardPay.startPay(activity, orderId, new MyCardPay.Listener() {
                    @Override
                    public void onResult(boolean paid, String message) {
                        if (paid) {
                            PayOrder.checkOrderStatus(activity, orderId, null);
                        } else {
                            LifeCycleManager.getInstance().onPayFailed(message);
                        }
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                LoadingDialog2.dismiss();
                // The server's message is shown only for codes above 200 that carry text; local
                // codes such as -1 fall back to ch_pay_get_order_fail.
                LifeCycleManager.getInstance().onPayFailed(errCode > 200 && !TextUtils.isEmpty(errMsg)
                        ? errMsg : activity.getString(RR.get("string", "ch_pay_get_order_fail")));
            }
        });
    }
}

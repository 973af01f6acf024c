/*
 * Creates a payment order on the server and opens its pay page, then later asks the server for
 * that order's status. createOrder posts the request built by orderParams. On success it stores
 * the returned order id in LifeCycleManager, records tracking and analytics, and starts
 * WebActivity with the pay URL. checkOrderStatus posts pay/orderStatus and reports success or
 * failure to LifeCycleManager. The two calls share the static lastProductId: orderParams sets it
 * and checkOrderStatus reads it, so an order must be built first. Each request shows
 * LoadingDialog2, and every callback path dismisses it.
 */
package com.weldeno.moduel.mycard;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdevel.res.RR;
import com.weldeno.api.PayInfo;
import com.weldeno.internal.AnalyticsTracker;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.internal.SessionManager;
import com.weldeno.internal.TrackingHelper;
import com.weldeno.util.Logger;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.widget.LoadingDialog2;

import org.json.JSONObject;

public class PayOrder {

    public static void createOrder(final Activity activity, final PayInfo info) {
        LoadingDialog2.show(activity);
        HttpClient.postJson(orderParams(info), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LoadingDialog2.dismiss();
                // A null result or an empty sdk_orderno falls through to onError(-1, null), which
                // shows the generic order-failure string.
                if (result != null) {
                    String orderId = result.optString("sdk_orderno");
                    if (!TextUtils.isEmpty(orderId)) {
                        LifeCycleManager.getInstance().setPayOrderId(orderId);

                        String money = result.optString("usd_amt");
                        // amt stays 0 when usd_amt is missing or not a number: "4.99" gives 4.99f,
                        // but "" makes parseFloat throw, which is logged, and 0 is tracked.
                        float amt = 0f;
                        try {
                            amt = Float.parseFloat(money);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                        TrackingHelper.setOrder(info.productId, orderId, "usd", amt, amt);
                        AnalyticsTracker.trackOrder(activity, orderId, amt, "usd");

                        String url = result.optString("pay_url");
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("order", orderId);
                        // The money extra is the raw usd_amt string, not the parsed float, so the
                        // page receives the server's text unchanged.
                        intent.putExtra("money", result.optString("usd_amt"));
                        activity.startActivity(intent);
                        return;
                    }
                }
                onError(-1, null);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                LoadingDialog2.dismiss();
                String message;
                // The server's message is shown only for codes above 200 with non-empty text. The
                // -1 code used for a bad success result always falls to the localized string.
                if (errCode > 200 && !TextUtils.isEmpty(errMsg)) {
                    message = errMsg;
                } else {
                    message = activity.getString(RR.get("string", "ch_pay_get_order_fail"));
                }
                LifeCycleManager.getInstance().onPayFailed(message);
            }
        });
    }

    /**
     * The pay/orderInfo request that MycardPayManager sends as well.
     */
    static RequestParams orderParams(PayInfo info) {
        RequestParams params = new RequestParams();
        params.setPayPath("pay/orderInfo");
        params.putTokenInfo();
        params.putRoleInfo();
        params.putParam("co", info.orderNo);
        params.putParam("ge", info.payExtra);
        params.putParam("gm", info.gameMoney);
        params.putParam("pi", info.productId);
        // Side effect: remembers the product for checkOrderStatus, which reports it when payment
        // succeeds.
        lastProductId = info.productId;
        params.putParam("oa", info.money);
        params.putParam("gp", info.productName);
        params.putParam("pt", SessionManager.getInstance().getIntProperty("pay_type"));
        return params;
    }

    /**
     * Verifies orderId with the server; callback, when non-null, runs after either outcome, once
     * the dialog is dismissed and the pay result has been reported.
     */
    public static void checkOrderStatus(final Activity activity, final String orderId, final Runnable callback) {
        LoadingDialog2.show(activity);

        RequestParams params = new RequestParams();
        params.setPayPath("pay/orderStatus");
        params.putTokenInfo();
        params.putRoleInfo();
        params.putParam("sdk_co", orderId);
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LoadingDialog2.dismiss();
                // lastProductId is whatever the most recent orderParams call stored, and null if
                // none ran in this process.
                TrackingHelper.recordPayment(lastProductId, orderId, true);
                LifeCycleManager.getInstance().onPaySuccess();
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                LoadingDialog2.dismiss();
                if (errCode > 200 && !TextUtils.isEmpty(errMsg)) {
                    LifeCycleManager.getInstance().onPayFailed(errMsg);
                } else {
                    LifeCycleManager.getInstance().onPayFailed(RR.getFailedMessage());
                }
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Static and unsynchronized, so it is shared by every order built in the process.
     */
    static String lastProductId;
}

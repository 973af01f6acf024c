/*
 * Runs one in-app purchase from request to server-side verification, with store work delegated to
 * a pluggable executor. start loads the allowed product ids from session config and initialises
 * the executor. pay stores the activity and request and asks the executor to check its query
 * state. requestOrder resolves the product details, and submitOrder posts the order so the
 * server's order number can launch the store purchase. checkOrder sends a purchase for
 * verification, reports revenue and consumes it. finishWithError and resetState share the paying
 * flag, the stored request and lastPayTime with onResume, which uses them to throttle
 * pending-purchase checks.
 */
package com.weldeno.moduel.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.ixdevel.res.RR;
import com.weldeno.api.PayInfo;
import com.weldeno.context.AppContext;
import com.weldeno.res.ResStringUtil;
import com.weldeno.util.Logger;
import com.weldeno.internal.AnalyticsTracker;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.internal.SessionManager;
import com.weldeno.internal.TrackingHelper;
import com.weldeno.moduel.pay.googleplay.PayExecutor;
import com.weldeno.moduel.pay.googleplay.PurchaseBundle;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.ui.widget.ConfirmDialog;
import com.weldeno.ui.widget.LoadingDialog2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付处理
 */
public class PayProcessor<T> {

    private static final String TAG = "PayPlatform";

    /**
     * Supplies the store operations. T is the executor's product-detail type, passed from
     * findProductDetail to generateRequestJson and launchPurchase. It must be set before start,
     * pay, isReady, onResume or detach, since each of them dereferences it.
     */
    PayExecutor<T> executor;
    /**
     * Null when the config is missing, "[]" or unparsable, and pay then refuses to start.
     */
    private List<String> productIds;
    private PayInfo payInfo;
    /**
     * Held weakly so a pending request does not keep a closed activity alive; getActivity falls
     * back when it is gone.
     */
    private WeakReference<Activity> activityRef;
    /**
     * True from pay until finishWithError or resetState; while it is set, onResume does not check
     * pending purchases.
     */
    private boolean paying;
    // 上次支付的时间戳
    private long lastPayTime;
    /**
     * Time of the last pending-purchase check that onResume actually started, used for its 60 s
     * throttle.
     */
    private long lastCheckTime;

    /**
     * 设置支付执行对象
     *
     * @param executor 支付执行对象
     */
    public void setExecutor(PayExecutor<T> executor) {
        this.executor = executor;
    }

    /**
     * Must run before pay, because only this fills productIds; each call reloads the list from
     * config.
     */
    public void start(Activity activity) {
        loadProductIds();
        executor.initialize(activity);
    }

    /**
     * 游戏调用发起支付
     *
     * @param pay      支付请求信息
     */
    public void pay(Activity activity, PayInfo pay) {
        if (productIds == null || productIds.size() == 0) {
            finishWithError("Product config error");
            return;
        }

        // The state is stored before the executor check, so later steps such as requestOrder can
        // read payInfo and the activity.
        paying = true;
        activityRef = new WeakReference<>(activity);
        payInfo = pay;
        LoadingDialog2.show(activity);
        executor.checkQueryState();
    }

    /**
     * 访问接口失败了
     */
    public void onError(String msg) {
        LoadingDialog2.dismiss();
        finishWithError(msg);
    }

    /**
     * 上报本地订单号
     */
    public void requestOrder() {
        LoadingDialog2.dismiss();
        // Needs a request stored by pay; after finishWithError or resetState, payInfo is null
        // again.
        T productDetails = executor.findProductDetail(payInfo.productId);
        if (productDetails == null) {
            finishWithError("Product config error");
        } else {
            submitOrder(getActivity(), payInfo, productDetails);
        }
    }

    public boolean isReady() {
        // Readiness is decided only by executor.isSubscription.
        return executor.isSubscription();
    }

    /**
     * 监听应用回到前台后立即查单
     */
    public void onResume() {
        Logger.debug(TAG, "onResume");
        // Nothing is checked until the executor reports ready and connected.
        if (!isReady() || !executor.isConnected()) {
            return;
        }
        if (paying) {
            // 正在调用支付
            Logger.error(TAG, "onResume paying");
            return;
        }
        long currentTime = System.currentTimeMillis();
        // 支付完毕10s内不查单
        if (currentTime - lastPayTime < 10 * 1000L) {
            Logger.error(TAG, "onResume last pay interval");
            return;
        }

        // 1分钟内不连续查询
        if (currentTime - lastCheckTime < 60 * 1000L) {
            Logger.error(TAG, "onResume last check interval");
            return;
        }

        lastCheckTime = currentTime;

        executor.checkPendingPurchases();
    }

    public Activity getActivity() {
        // Prefers the activity passed to pay, then falls back to LifeCycleManager's current
        // activity when that one is collected or finishing; the result can still be null.
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        if (activity == null || activity.isFinishing()) {
            activity = LifeCycleManager.getInstance().getActivity();
        }
        return activity;
    }

    /**
     * 提交订单接口发起购买
     *
     * @param payInfo 支付信息
     */
    private void submitOrder(final Activity activity, final PayInfo payInfo, final T productDetails) {
        // 加载框
        LoadingDialog2.show(activity);
        // Order request: order, extra, money and product fields from PayInfo, plus the executor's
        // JSON for the product details and the store type.
        RequestParams params = new RequestParams();
        params.setPayPath("pay/orderInfo");
        params.putTokenInfo();
        params.putRoleInfo();
        params.putParam("co", payInfo.orderNo);
        params.putParam("ge", payInfo.payExtra);
        params.putParam("gm", payInfo.gameMoney);
        params.putParam("pi", payInfo.productId);
        params.putParam("oa", payInfo.money);
        params.putParam("gp", payInfo.productName); // 物品名称
        String extraJson = executor.generateRequestJson(productDetails);
        params.putParam("extra_json", extraJson);
        Logger.debug(TAG, "extra_json", extraJson);

        // 商店类型
        params.putParam("pt", SessionManager.getInstance().getIntProperty("pay_type"));
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject json) {
                LoadingDialog2.dismiss();
                if (json != null) {
                    // A missing or non-numeric usd_amt leaves usdAmt at 0, and the purchase is
                    // still launched with it.
                    String sdkOrderNo = json.optString("sdk_orderno");
                    String amt = json.optString("usd_amt");
                    float usdAmt = 0;
                    try {
                        usdAmt = Float.parseFloat(amt);
                    } catch (Exception e) {
                        Logger.debugException(e, TAG);
                    }
                    if (!TextUtils.isEmpty(sdkOrderNo)) {
                        // Stored so that checkOrder can send it as gperror when it is given no
                        // local order number.
                        LifeCycleManager.getInstance().setPayOrderId(sdkOrderNo);
                        executor.launchPurchase(activity, productDetails, sdkOrderNo, payInfo.productId,
                                usdAmt);
                        return;
                    }
                }
                // A null body or an empty order number goes through this callback's own onError
                // with code -1, which ends in the generic order-failure text.
                onError(-1, null);
            }

            @Override
            public void onError(int code, String message) {
                LoadingDialog2.dismiss();
                // The server's message is shown only when code > 200 and the message is non-empty;
                // otherwise the localized ch_pay_get_order_fail text is shown.
                if (code > 200 && !TextUtils.isEmpty(message)) {
                    finishWithError(message);
                } else {
                    String stringRetry = activity.getString(RR.get("string", "ch_pay_get_order_fail"));
                    finishWithError(stringRetry);
                }
            }
        });
    }

    /**
     * 处理adjust统计
     *
     * @param json       订单结果
     * @param sdkOrderNo 本地订单号
     * @return 订单结果中是否有当前订单
     */
    private boolean handleAdjust(JSONObject json, String sdkOrderNo) {
        // Reports revenue for every entry in order_result, not just the matching one, and returns
        // whether sdkOrderNo is among them. Example: entries A and B with sdkOrderNo B give two
        // revenue events and true.
        boolean hasOrder = false;
        if (json == null) {
            Logger.error(TAG, "handleAdjustPost null");
        } else {
            JSONArray orderResult = json.optJSONArray("order_result");
            for (int i = 0; orderResult != null && i < orderResult.length(); i++) {
                try {
                    JSONObject obj = orderResult.getJSONObject(i);

                    String orderNo = obj.optString("sdk_orderno");
                    if (orderNo.equals(sdkOrderNo)) {
                        hasOrder = true;
                    }
                    // optDouble yields NaN for a missing or non-numeric pay_amt, and that is
                    // reported as 0.
                    double amount = obj.optDouble("pay_amt");

                    float amountUsd = 0;
                    if (!Double.isNaN(amount)) {
                        amountUsd = (float) amount;
                    }

                    Logger.debug(TAG, "handleAdjustPost", orderNo, amount, amountUsd);
                    AnalyticsTracker.trackRevenue(AppContext.getContext(), orderNo, amountUsd);
                } catch (JSONException e) {
                    // A malformed entry is skipped and the loop continues with the next one.
                    Logger.debugException(e, TAG, "handleAdjustPost");
                }
            }
        }
        return hasOrder;
    }

    /**
     * 调用服务端校验发货
     *
     * @param byUser      是否用户主动发起的，是的话无论成功失败会提示
     * @param sdkCo       本地订单号
     * @param productId   商品id
     * @param purchase    购买信息
     */
    public void checkOrder(final PurchaseBundle purchase, final boolean byUser, final String sdkCo,
                           final String productId, boolean byRetry) {
        // May be null, in which case no loading dialog is shown, and a failure ends through
        // finishWithError instead of the retry dialog.
        final Activity activity = getActivity();
        if (byUser && activity != null) {
            // 加载框
            LoadingDialog2.show(activity);
        }

        RequestParams params = new RequestParams();
        params.setPayPath("pay/checkOrder");
        params.putTokenInfo();
        // 商店类型
        params.putParam("pt", SessionManager.getInstance().getIntProperty("pay_type"));
        Logger.debug(TAG, "postConsumeRequest", byUser, sdkCo, productId, byRetry);
        // Without a local order number, the order id last stored by submitOrder is sent under
        // gperror instead.
        if (!TextUtils.isEmpty(sdkCo)) {
            params.putParam("sdk_co", sdkCo);
        } else {
            params.putParam("gperror", LifeCycleManager.getInstance().getPayOrderId());
        }
        if (!TextUtils.isEmpty(productId)) {
            params.putParam("pi", productId);
        }

        params.putParam("byuser", byUser ? "1" : "0");
        params.putParam("byRetry", byRetry ? "1" : "0");
        // purchase must be non-null, since its JSON is read here.
        params.putParam("extra_json", purchase.purchaseJson);

        HttpClient.postJson(params, new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject json) {
                Logger.debug(TAG, "postComsumeRequest success", productId, sdkCo, json);
                LoadingDialog2.dismiss();
                // Payment is recorded only when the server result contains this order number, but
                // revenue is reported for all entries either way.
                if (handleAdjust(json, sdkCo)) {
                    Logger.debug(TAG, "handleAdjustPost true");
                    TrackingHelper.recordPayment(productId, sdkCo, false);
                }
                // Checks with byUser false leave paying, payInfo and the success callback
                // untouched.
                if (byUser) {
                    // 正常发货的情况下重设状态
                    resetState();
                }
                // 成功后马上消耗掉
                executor.consumePurchases(purchase);
            }

            @Override
            public void onError(int code, String message) {
                Logger.error(TAG, "postComsumeRequest", code, message);
                LoadingDialog2.dismiss();
                // Failures with byUser false are only logged, and the purchase is not consumed.
                if (byUser) {
                    if (activity == null) {
                        finishWithError(message);
                        return;
                    }
                    showVerifyError(activity, byUser, purchase, sdkCo, productId, message);
                }
            }
        });
    }

    /**
     * 提示校验失败
     */
    final void showVerifyError(final Activity activity, final boolean byUser,
                               final PurchaseBundle purchase, final String sdkCo, final String productId, final String message) {
        // Cancel ends the payment with finishWithError; Retry reposts the same purchase with
        // byRetry true, so the dialog can repeat until verification succeeds or the user cancels.
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.show();
        String msg = activity.getString(ResStringUtil.getStringId("ch_pay_verify_error"));
        if (!TextUtils.isEmpty(message)) {
            // Example: message "timeout" gives the localized verify-error text followed by "
            // [timeout]".
            msg += " [" + message + "]";
        }
        dialog.setMessage(msg);
        dialog.setNegativeButton(activity.getString(ResStringUtil.getStringId("ch_cancel")), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishWithError(message);
            }
        });
        dialog.setPositiveButton(activity.getString(ResStringUtil.getStringId("ch_retry")), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkOrder(purchase, byUser, sdkCo, productId, true);
            }
        });
    }

    /**
     * 错误结束
     */
    public void finishWithError(String msg) {
        // Clears the same state as resetState and differs only in the callback it sends. Setting
        // lastPayTime makes onResume wait 10 s before checking.
        payInfo = null;
        activityRef = null;
        paying = false;
        lastPayTime = System.currentTimeMillis();
        LifeCycleManager.getInstance().onPayFailed(msg);
    }

    /**
     * 重置为初始状态等待下一次操作
     */
    final void resetState() {
        payInfo = null;
        activityRef = null;
        paying = false;
        lastPayTime = System.currentTimeMillis();
        LifeCycleManager.getInstance().onPaySuccess();
    }

    public List<String> getProductIds() {
        return productIds;
    }

    /**
     * 从配置读取商品id列表
     */
    private void loadProductIds() {
        // Cleared first so that a failed reload does not leave the previous list in place.
        productIds = null;
        String productIdList = SessionManager.getInstance().getProperty("pay_product_id");
        // "[]" is treated as empty without being parsed.
        if (!TextUtils.isEmpty(productIdList) && !"[]".equals(productIdList)) {
            try {
                JSONArray idArray = new JSONArray(productIdList);
                for (int i = 0; i < idArray.length(); i++) {
                    // Each element is added in its string form, whatever its JSON type.
                    String pid = idArray.optString(i);
                    if (productIds == null) {
                        productIds = new ArrayList<>();
                    }
                    productIds.add(pid);
                    Logger.debug(TAG, "setProductIdList", pid);
                }
            } catch (Exception e) {
                // A parse failure leaves productIds null, or holding only the ids read before the
                // error.
                Logger.debugException(e, TAG, "setProductIdList");
            }
            if (productIds == null || productIds.isEmpty()) {
                Logger.error(TAG, "setProductIdList null");
            }
        } else {
            Logger.error(TAG, "setProductIdList null");
        }
    }

    public void detach() {
        // Only the activity reference is dropped and the executor released; payInfo and paying
        // keep their values.
        activityRef = null;
        executor.release();
    }
}

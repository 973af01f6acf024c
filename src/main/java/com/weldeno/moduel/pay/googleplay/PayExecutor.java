/*
 * Holds the state machine shared by store-specific payment executors: initialize starts connect
 * once, subclasses set connectionState and detailsState from their callbacks, and checkQueryState
 * turns those states into listener.requestOrder or listener.onError. A check made while work is
 * still in flight is recorded in pendingCheck and released by flushPendingCheck, which subclasses
 * call when a product query finishes. queryProducts and findProductDetail work on the listener's
 * product ids and the productDetails a subclass stores.
 */
package com.weldeno.moduel.pay.googleplay;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.util.Logger;
import com.weldeno.moduel.payment.PayProcessor;

import java.util.List;

/**
 * Defines the behavior of a pay middleware, such as Onestore or Google Play.
 */
public abstract class PayExecutor<T> {

    private static final String TAG = "PayExcutor";

    protected String developerPayload;
    protected String orderId;
    protected PayProcessor<T> listener;

    /**
     * Filled by subclasses after a successful details query; while null, findProductDetail finds
     * nothing.
     */
    protected List<T> productDetails;

    /*
    connectionState: 0 未开始, 1 开始中, 2 成功, 其他为连接失败; only request order when state == 2
     */
    protected int connectionState = 0;

    /*
    detailsState: 0 未开始, 1 成功, 2 未搜索到任何商品, -1 无需查询, 其他为失败; only request order when state == 1
     */
    protected int detailsState = 0;

    /**
     * pendingCheck in (0, 1), means(未开始, 等待发定单)
     */
    protected int pendingCheck;

    public PayExecutor(PayProcessor<T> listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return this.connectionState == 2;
    }

    public void initialize(Activity context) {
        if (isConnected()) {
            Logger.warn(TAG, "init: already connected");
            return;
        }

        if (this.connectionState == 1) {
            Logger.warn(TAG, "init: already connecting");
            return;
        }

        // State 1 is set before connect so a second initialize while callbacks are pending returns
        // early.
        this.connectionState = 1;
        connect(context);
    }

    public synchronized void checkQueryState() {
        this.pendingCheck = 0;

        // With connectionState 2 and detailsState 0 the details are still loading, so the check
        // waits; with 2 and 1 it goes straight to requestOrder.
        if (this.connectionState == 1 || (this.connectionState == 2 && this.detailsState == 0)) {
            Logger.warn(TAG, "checkProductDetailsQueryState 未完成查询", this.connectionState, this.detailsState);
            this.pendingCheck = 1;
            return;
        }

        Logger.debug(TAG, "checkProductDetailsQueryState", this.connectionState, this.detailsState);

        if (this.connectionState != 2) {
            this.listener.onError("connect error");
            return;
        }

        if (this.detailsState != 1) {
            this.listener.onError("query product error"); // ProductDetail not loaded
            return;
        }

        this.listener.requestOrder();
    }

    public void queryProducts() {
        List<String> goodsIds = this.listener.getProductIds();
        if (goodsIds == null || goodsIds.isEmpty()) {
            // With no ids, -1 marks the query as unnecessary and a deferred check proceeds through
            // flushPendingCheck without any query.
            this.detailsState = -1;
            flushPendingCheck();
        } else {
            queryDetails(goodsIds);
        }

    }

    public synchronized void  flushPendingCheck() {
        // The flag is cleared before requesting so one deferred check produces one requestOrder;
        // both methods are synchronized so setting and clearing the flag cannot interleave.
        if (this.pendingCheck == 1) {
            this.pendingCheck = 0;
            this.listener.requestOrder();
        }
    }

    public T findProductDetail(String goodsId) {
        if (TextUtils.isEmpty(goodsId) || this.productDetails == null || this.productDetails.isEmpty()) {
            return null;
        }

        for (T d : this.productDetails) {
            // Returns the first entry that matchesProductId accepts, or null for an empty id or no
            // match.
            if (matchesProductId(d, goodsId)) {
                return d;
            }
        }

        return null;
    }

    /**
     * 连接到IAP服务
     */
    abstract void connect(Activity context);

    /**
     * 发起支付购买
     */
    public abstract void launchPurchase(Activity context, T product, String orderId, String developerPayload, float orderPrice);

    /**
     * 检查支付消费状态
     */
    public abstract void checkPendingPurchases();

    /**
     * 消费本地支付成功记录
     * @param bundle 消费数据包
     */
    public abstract void consumePurchases(PurchaseBundle bundle);

    /**
     * 查询商品信息
     */
    abstract void queryDetails(List<String> goodsIds);

    /**
     * 判断商品是否属于订阅制
     */
    public abstract boolean isSubscription();

    /**
     * 判断商品信息与sku是否相同, 由各SDK实现
     */
    abstract boolean matchesProductId(T product, String sku);

    public abstract String generateRequestJson(T product);

    /**
     * 释放
     */
    public abstract void release();

}

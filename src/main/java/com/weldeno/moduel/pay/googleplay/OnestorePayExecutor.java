/*
 * Runs in-app purchases through the ONE store IAP client, filling in the connection and
 * product-query hooks that PayExecutor drives. initialize leads to connect, whose connection
 * callback checks billing support. Only when that check succeeds is connectionState set to 2,
 * pending purchases re-queried and product details loaded, and each details outcome ends in
 * flushPendingCheck. launchPurchase records the order for tracking, registers an activity-result
 * handler for the purchase and login request codes, then starts the purchase flow. Purchases found
 * by query or returned by the flow are gathered by handlePurchases into a PurchaseBundle for
 * listener.checkOrder, and consumePurchases later consumes the PurchaseData list inside such a
 * bundle.
 */
package com.weldeno.moduel.pay.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdevel.res.RR;
import com.weldeno.context.AppContext;
import com.weldeno.util.Logger;
import com.weldeno.internal.ActivityResultHandler;
import com.weldeno.internal.AnalyticsTracker;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.internal.SessionManager;
import com.weldeno.internal.TrackingHelper;
import com.weldeno.moduel.payment.PayProcessor;
import com.weldeno.ui.widget.LoadingDialog2;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnestorePayExecutor extends PayExecutor<ProductDetail> {

    private static final String TAG = "OnestoreExcutor";
    /**
     * Request codes passed to the purchase and login flows; the activity-result handler registered
     * in launchPurchase claims only results carrying one of these two.
     */
    private static final int REQUEST_CODE_PURCHASE = 2001;
    private static final int REQUEST_CODE_LOGIN = 1001;
    private static final int API_VERSION = 5;

    /**
     * Created in connect and dereferenced directly by every other method except release, so
     * connect must run before any of them; release checks it for null.
     */
    PurchaseClient client;

    public OnestorePayExecutor(PayProcessor<ProductDetail> listener) {
        super(listener);
    }

    @Override
    public void connect(Activity context) {
        // The public key is read from the session property onestore_key and handed to the client
        // together with the activity.
        String publicKey = SessionManager.getInstance().getProperty("onestore_key");
        Logger.debug(TAG, "publicKey", publicKey);

        this.client = new PurchaseClient(context, publicKey);
        this.client.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override public void onConnected() {
                Logger.debug(TAG, "onConnected");
                // Connecting alone does not make isConnected true; connectionState becomes 2 only
                // after the billing-support check succeeds.
                checkBillingSupport();
            }

            @Override public void onDisconnected() {
                // Any value other than 2 makes isConnected false, so a later initialize call
                // connects again instead of returning early.
                connectionState = 3;
                Logger.warn(TAG, "onDisconnected");
            }

            @Override public void onErrorNeedUpdateException() {
                connectionState = 4;
                Logger.warn(TAG, "connect onErrorNeedUpdateException");
            }

        });
    }

    final void checkBillingSupport() {
        Logger.debug(TAG, "isBillingSupportedAsync start");
        this.client.isBillingSupportedAsync(API_VERSION, new PurchaseClient.BillingSupportedListener() {
            @Override public void onSuccess() {
                Logger.debug(TAG, "isBillingSupportedAsync onSuccess");
                // State 2 is set before the follow-up queries, so a checkQueryState call in the
                // meantime treats the connection as ready and waits on detailsState instead.
                connectionState = 2;
                // Unconsumed purchases are reported with shouldConsume false, then product details
                // are requested through the inherited queryProducts.
                checkPendingPurchases();
                queryProducts();
            }

            @Override public void onError(IapResult result) {
                Logger.warn(TAG, "isBillingSupportedAsync onError", result);
                // These failures never reach queryProducts, so detailsState stays as it was; a
                // later checkQueryState reports connect error because connectionState is not 2.
                connectionState = 5;
            }

            @Override public void onErrorRemoteException() {
                Logger.warn(TAG, "isBillingSupportedAsync onErrorRemoteException");
                connectionState = 6;
            }

            @Override public void onErrorSecurityException() {
                Logger.warn(TAG, "isBillingSupportedAsync onErrorSecurityException");
                connectionState = 7;
            }

            @Override public void onErrorNeedUpdateException() {
                Logger.warn(TAG, "isBillingSupportedAsync onErrorNeedUpdateException");
                connectionState = 8;
            }
        });
    }

    @Override
    public void checkPendingPurchases() {
        final String iapType = IapEnum.ProductType.IN_APP.getType();
        Logger.debug(TAG, "checkPurchaseConsumeState start", iapType);

        // Only in-app product purchases are queried; every error branch only logs, leaving the
        // state fields unchanged.
        this.client.queryPurchasesAsync(API_VERSION, iapType, new PurchaseClient.QueryPurchaseListener() {

            @Override public void onSuccess(List<PurchaseData> result, String productType) {
                Logger.debug(TAG, "checkPurchaseConsumeState onSuccess", productType);
                // shouldConsume is false here, unlike the purchase-flow path; listener.checkOrder
                // decides what follows.
                handlePurchases(result, false);
            }

            @Override public void onError(IapResult result) {
                Logger.warn(TAG, "checkPurchaseConsumeState onError", result);
            }

            @Override public void onErrorRemoteException() {
                Logger.warn(TAG, "checkPurchaseConsumeState onErrorRemoteException");
            }

            @Override public void onErrorSecurityException() {
                Logger.warn(TAG, "checkPurchaseConsumeState onErrorSecurityException");
            }

            @Override public void onErrorNeedUpdateException() {
                Logger.warn(TAG, "checkPurchaseConsumeState onErrorNeedUpdateException");
            }

        });

    }

    @Override
    public void queryDetails(List<String> productIds) {
        Logger.debug(TAG, "queryDetails start");
        // The ids are copied into a new ArrayList before being passed to the client.
        this.client.queryProductsAsync(API_VERSION, new ArrayList<>(productIds), IapEnum.ProductType.IN_APP.getType(), new PurchaseClient.QueryProductsListener() {
            @Override public void onSuccess(List<ProductDetail> productDetailList) {
                // A null or empty answer counts as state 2, no products found, and leaves
                // productDetails as it was.
                if (productDetailList != null && productDetailList.size() > 0) {
                    detailsState = 1;
                    productDetails = productDetailList;
                    for (ProductDetail d : productDetailList) {
                        Logger.debug(TAG, "queryDetails onSuccess", d);
                    }
                } else {
                    detailsState = 2;
                }
                // Success and every error branch end in flushPendingCheck, so an order request
                // deferred by checkQueryState is released whatever value detailsState ends up
                // with.
                flushPendingCheck();
            }

            @Override public void onError(IapResult result) {
                Logger.warn(TAG, "queryDetails onError", result);
                detailsState = 3;
                flushPendingCheck();
            }

            @Override public void onErrorRemoteException() {
                Logger.warn(TAG, "queryDetails onErrorRemoteException");
                detailsState = 4;
                flushPendingCheck();
            }

            @Override public void onErrorSecurityException() {
                Logger.warn(TAG, "queryDetails onErrorSecurityException");
                detailsState = 5;
                flushPendingCheck();
            }

            @Override public void onErrorNeedUpdateException() {
                Logger.warn(TAG, "queryDetails onErrorNeedUpdateException");
                detailsState = 6;
                flushPendingCheck();
            }

        });
    }

    /**
     * 发起订单
     */
    @Override
    public void launchPurchase(final Activity context, ProductDetail product, String orderId, String developerPayload, float orderPrice) {

        // The store price string feeds only the tracking call; "1200" becomes 1200.0, and if it
        // does not parse, price stays 0 and the order is still recorded.
        float price = 0;
        try {
            price = Float.parseFloat(product.getPrice());
        } catch (Exception e) {
            Logger.printException(e, TAG, "热云统计订单价格转换异常", product.getPrice());
        }
        TrackingHelper.setOrder(developerPayload, orderId, "krw", price, orderPrice);
        AnalyticsTracker.trackOrder(context, orderId, orderPrice, "usd");

        // The handler is registered before the flow starts so the result of the purchase or login
        // screen reaches client.handlePurchaseData; it returns true to claim results with either
        // request code, false for all others, and dismisses the loading dialog even when the user
        // cancels.
        LifeCycleManager.getInstance().addActivityResultListener(new ActivityResultHandler() {

            @Override
            public boolean handleActivityResult(Activity activity, Intent data, int requestCode, int resultCode) {
                if (REQUEST_CODE_PURCHASE == requestCode || REQUEST_CODE_LOGIN == requestCode) {
                    Logger.debug(TAG, "activityResult", requestCode, resultCode);
                    LoadingDialog2.dismiss();

                    // Only RESULT_OK data is forwarded to the client; any other result code just
                    // closes the dialog.
                    if (resultCode == Activity.RESULT_OK) {
                        boolean result = client.handlePurchaseData(data);
                        Logger.debug(TAG, "handlePurchaseData", result);
                    }
                    return true;
                }

                return false;
            }
        });

        LoadingDialog2.show(context);

        this.client.launchPurchaseFlowAsync(API_VERSION,
                context, REQUEST_CODE_PURCHASE, product.getProductId(), "", IapEnum.ProductType.IN_APP.getType(),
                orderId,
                "" ,
                false,
                new PurchaseClient.PurchaseFlowListener() {

                    // The single PurchaseData is wrapped in a one-element list so it goes through
                    // the same handlePurchases path as queried purchases, this time with
                    // shouldConsume true.
                    @Override public void onSuccess(PurchaseData data) {
                        Logger.debug(TAG, "launchPurchaseFlowAsync onSuccess", data);
                        LoadingDialog2.dismiss();
                        List<PurchaseData> purchases = new ArrayList<>(1);
                        purchases.add(data);
                        handlePurchases(purchases, true);
                    }

                    @Override public void onError(IapResult result) {
                        LoadingDialog2.dismiss();
                        Logger.warn(TAG, "launchPurchaseFlowAsync onError", result);
                        // The message is the localized ch_failed string, a colon, then the
                        // client's description; it is reported before any login or re-query
                        // starts.
                        String pre = AppContext.getContext().getString(RR.get("string", "ch_failed")) + ":";
                        listener.finishWithError(pre + result.getDescription());
                        // A login requirement starts the login flow under REQUEST_CODE_LOGIN,
                        // which the handler registered above also accepts; an already-owned item
                        // triggers checkPendingPurchases so the unconsumed purchase reaches
                        // handlePurchases.
                        if (IapResult.RESULT_NEED_LOGIN == result) {
                            login(context);
                        } else if (IapResult.RESULT_ITEM_ALREADY_OWNED == result) {
                            checkPendingPurchases();
                        }
                    }

                    @Override public void onErrorRemoteException() {
                        LoadingDialog2.dismiss();
                        Logger.warn(TAG, "launchPurchaseFlowAsync onErrorRemoteException");
                        // Unlike the other failures here, this one goes to
                        // LifeCycleManager.onPayFailed instead of listener.finishWithError.
                        LifeCycleManager.getInstance().onPayFailed("Remote connect error");
                    }

                    @Override public void onErrorSecurityException() {
                        LoadingDialog2.dismiss();
                        Logger.warn(TAG, "launchPurchaseFlowAsync onErrorSecurityException");
                        listener.finishWithError("Security error");
                    }

                    @Override public void onErrorNeedUpdateException() {
                        LoadingDialog2.dismiss();
                        Logger.warn(TAG, "launchPurchaseFlowAsync onErrorNeedUpdateException");
                        listener.finishWithError("Need update error");
                        // After the error is reported, the client is asked to open its update or
                        // install flow from the same activity.
                        PurchaseClient.launchUpdateOrInstallFlow(context);
                    }

                });

    }

    final void login(Activity context) {
        // No listener is passed; the login screen's result comes back under REQUEST_CODE_LOGIN to
        // the activity-result handler registered in launchPurchase, the only caller here.
        this.client.launchLoginFlowAsync(API_VERSION, context, REQUEST_CODE_LOGIN, null);
    }

    /**
     * 返回json格式为{"price":"价格","id":"sku_id","title":"产品名","type":"商品类型","data":"商品信息"}
     *
     * @return 商品信息json
     */
    @Override
    public String generateRequestJson(ProductDetail product) {
        // For a product with price "1000" and id gem_1 the result holds "price":"1000" and
        // "id":"gem_1", with data set to product.toString(); on a JSONException the keys already
        // put are still returned.
        JSONObject orderJsonObject = new JSONObject();
        try {
            orderJsonObject.put("price", product.getPrice());
            orderJsonObject.put("id", product.getProductId());
            orderJsonObject.put("title", product.getTitle());
            orderJsonObject.put("type", product.getType());
            orderJsonObject.put("data", product.toString());
        } catch (JSONException e) {
            Logger.printException(e, TAG, "generateRequestJson");
        }
        return orderJsonObject.toString();
    }

    @Override
    public boolean matchesProductId(ProductDetail productDetail, String productId) {
        // Only the requested id is trimmed, so " gem_1 " matches gem_1 but a stored id with spaces
        // would not; productId must not be null.
        return productId.trim().equals(productDetail.getProductId());
    }

    @Override
    public boolean isSubscription() {
        // Every product is handled as an in-app item, matching the IN_APP type used in all client
        // calls.
        return false;
    }

    @Override
    public void consumePurchases(PurchaseBundle bundle) {
        // bundle.data is cast to List<PurchaseData>, which holds for bundles built by
        // handlePurchases; each purchase is consumed separately and every outcome is only logged,
        // nothing is reported to the listener.
        for (PurchaseData pd : (List<PurchaseData>) bundle.data) {
            Logger.debug(TAG, "consumeAsync start", pd);
            this.client.consumeAsync(API_VERSION, pd, new PurchaseClient.ConsumeListener() {

                @Override public void onSuccess(PurchaseData data) {
                    Logger.debug(TAG, "consumeAsync onSuccess", data);
                }

                @Override public void onError(IapResult result) {
                    Logger.warn(TAG, "consumeAsync onError", result);
                }

                @Override public void onErrorRemoteException() {
                    Logger.warn(TAG, "consumeAsync onErrorRemoteException");
                }

                @Override public void onErrorSecurityException() {
                    Logger.warn(TAG, "consumeAsync onErrorSecurityException");
                }

                @Override public void onErrorNeedUpdateException() {
                    Logger.warn(TAG, "consumeAsync onErrorNeedUpdateException");
                }

            });
        }
    }

    @Override
    public void release() {
        if (this.client != null) {
            // terminate runs only if connect has created a client.
            this.client.terminate();
        }
    }

    /**
     * 对于在查询或支付中返回的PurchaseData列表，尝试合并并确认支付结果
     */
    private void handlePurchases(List<PurchaseData> purchaseDataList, boolean shouldConsume) {
        // Null or empty input returns before listener.checkOrder is called.
        if (purchaseDataList == null || purchaseDataList.isEmpty()) {
            Logger.debug(TAG, "checkPurchaseConsume no need");
            return;
        }
        JSONArray purchaseJson = new JSONArray();
        String productId = null;
        String developerPayload = null;
        for (PurchaseData pd : purchaseDataList) {
            Logger.debug(TAG, "checkPurchaseConsume", pd);
            // productId and developerPayload come from the first purchase whose productId is
            // non-empty; for [A(id x, payload p1), B(id y)] they are x and p1, and later purchases
            // only add their JSON.
            if (TextUtils.isEmpty(productId)) {
                productId = pd.getProductId();
                developerPayload = pd.getDeveloperPayload();
            }
            try {
                // Each getPurchaseData string is parsed as a JSON object; one that fails to parse
                // is logged and left out of the array but stays in the raw list passed as bundle
                // data.
                purchaseJson.put(new JSONObject(pd.getPurchaseData()));
            } catch (JSONException e) {
                Logger.printException(e);
            }
        }
        Logger.debug(TAG, "checkPurchaseConsume", purchaseJson.toString());
        PurchaseBundle bundle = new PurchaseBundle(purchaseDataList, purchaseJson.toString());
        listener.checkOrder(bundle, shouldConsume, developerPayload, productId, false);
    }
}

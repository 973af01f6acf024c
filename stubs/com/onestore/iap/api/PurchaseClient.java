/*
 * Stand-in for the ONE store IAP client (com.onestore.iap.api.PurchaseClient), which is not rebuilt
 * here. It connects, lists every asked product and answers every purchase unpaid. Only a test sets
 * {@link #paid}; then a purchase completes and stays owned until it is consumed.
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {

    /** Never set by the main code: a test sets it so that purchases are paid. */
    static boolean paid;
    /**
     * Owned purchases exist only in this static list, shared by every client in the process and
     * lost when the process ends.
     */
    static final List<PurchaseData> owned = new ArrayList<>();
    private static int purchaseCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String packageName;

    public PurchaseClient(Context context, String base64PublicKey) {
        this.packageName = context.getPackageName();
    }

    public void connect(final ServiceConnectionListener listener) {
        // Always reports connected through the main thread; no other connection callback is ever
        // made.
        handler.post(listener::onConnected);
    }

    public void terminate() {
    }

    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        handler.post(listener::onSuccess);
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        final List<PurchaseData> list;
        synchronized (owned) {
            list = new ArrayList<>(owned);
        }
        handler.post(() -> listener.onSuccess(list, productType));
    }

    public void queryProductsAsync(int apiVersion, ArrayList<String> productIds, String productType,
                                   final QueryProductsListener listener) {
        final List<ProductDetail> list = new ArrayList<>();
        for (String id : productIds) {
            list.add(new ProductDetail(id, productType));
        }
        handler.post(() -> listener.onSuccess(list));
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String devPayload, String gameUserId,
                                        boolean promotionApplicable, final PurchaseFlowListener listener) {
        // No store screen opens, and activity and requestCode go unused; the outcome is decided
        // here and posted to the listener.
        synchronized (owned) {
            for (PurchaseData p : owned) {
                if (productId.equals(p.getProductId())) {
                    handler.post(() -> listener.onError(IapResult.RESULT_ITEM_ALREADY_OWNED));
                    return;
                }
            }
            if (!paid) {
                handler.post(() -> listener.onError(IapResult.RESULT_USER_CANCELED));
                return;
            }
            int n = ++purchaseCount;
            final PurchaseData data;
            try {
                data = new PurchaseData(new JSONObject().put("orderId", "ONESTORE-standin-" + n)
                        .put("packageName", packageName).put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseId", "standin-" + n)
                        .put("developerPayload", devPayload).put("purchaseState", 0).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.add(data);
            handler.post(() -> listener.onSuccess(data));
        }
    }

    /**
     * Does nothing and never calls the listener, so a caller waiting on a store login gets no
     * answer.
     */
    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, LoginFlowListener listener) {
    }

    /** Results arrive through the listeners here, so there is no activity result to handle. */
    public boolean handlePurchaseData(Intent data) {
        return false;
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        final boolean removed;
        synchronized (owned) {
            removed = owned.remove(purchaseData);
        }
        handler.post(() -> {
            if (removed) {
                listener.onSuccess(purchaseData);
            } else {
                listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
            }
        });
    }

    /**
     * A no-op here; no store install or update screen opens.
     */
    public static void launchUpdateOrInstallFlow(Activity activity) {
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetailList);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface LoginFlowListener extends ErrorListener {
        void onSuccess();
    }
}

/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which is not
 * rebuilt here. It connects, lists every asked product and answers every purchase unpaid. Only a test
 * sets {@link #paid}; then a purchase completes and stays owned until it is consumed.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Never set by the main code: a test sets it so that purchases are paid. */
    static boolean paid;
    /** Never set by the main code: a test sets 2 so that a paid purchase is left pending. */
    static int purchaseState;
    static final List<Purchase> owned = new ArrayList<>();
    private static int purchaseCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener listener;

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Setup always reports OK on the main looper, unlike Google Play Billing, where setup can fail
     * or the service disconnect.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    /**
     * An empty body here; Google Play Billing's endConnection closes the connection to the Play
     * service.
     */
    public void endConnection() {
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (owned) {
            return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<>(owned));
        }
    }

    /**
     * Every asked SKU is returned, priced 0.00, unlike Google Play Billing, which returns only
     * products set up for the app.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            try {
                list.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type)
                        .put("title", sku).put("description", "").put("price", "0.00")
                        .put("price_amount_micros", 0).put("price_currency_code", "USD").toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        handler.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    /**
     * No purchase screen is shown; the outcome follows at once from the static fields.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        final BillingResult result;
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (owned) {
            for (Purchase p : owned) {
                if (sku.equals(p.productId)) {
                    final BillingResult ownedResult = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
                    handler.post(() -> listener.onPurchasesUpdated(ownedResult, null));
                    return new BillingResult(BillingResponseCode.OK, "");
                }
            }
            if (paid) {
                int n = ++purchaseCount;
                try {
                    purchases.add(new Purchase(new JSONObject().put("orderId", "GPA.standin-" + n)
                            .put("packageName", packageName).put("productId", sku)
                            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", purchaseState)
                            .put("purchaseToken", "standin-token-" + n).toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                owned.addAll(purchases);
                result = new BillingResult(BillingResponseCode.OK, "");
            } else {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid (billing stand-in)");
            }
        }
        handler.post(() -> listener.onPurchasesUpdated(result, purchases.isEmpty() ? null : purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        boolean removed = false;
        synchronized (owned) {
            for (int i = 0; i < owned.size() && !removed; i++) {
                if (owned.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                    owned.remove(i);
                    removed = true;
                }
            }
        }
        final BillingResult result = removed ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        handler.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored here, and build does not require it, whereas Google Play Billing's build throws
         * when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }
}

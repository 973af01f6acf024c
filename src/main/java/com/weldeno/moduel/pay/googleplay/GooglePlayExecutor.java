/*
 * Connects the shared PayExecutor/PayProcessor flow to Google Play Billing for one-time (INAPP)
 * products. connect builds the BillingClient once, and once setup succeeds it checks owned
 * purchases and queries products. Product details are stored here and also published to WeldeNo.
 * launchPurchase keeps orderId and developerPayload in fields. The purchase-update listener passes
 * them to listener.checkOrder through reportPurchases, and they are cleared after each report or
 * failure. The listener later hands the bundle back to consumePurchases, which consumes each
 * purchase by token. connectionState and detailsState record setup and query progress for the base
 * class.
 */
package com.weldeno.moduel.pay.googleplay;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixdevel.res.RR;
import com.weldeno.api.WeldeNo;
import com.weldeno.api.ProductDetails;
import com.weldeno.context.AppContext;
import com.weldeno.util.Logger;
import com.weldeno.internal.AnalyticsTracker;
import com.weldeno.internal.TrackingHelper;
import com.weldeno.moduel.payment.PayProcessor;
import com.weldeno.ui.widget.LoadingDialog2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayExecutor extends PayExecutor<SkuDetails> {

    public GooglePlayExecutor(PayProcessor<SkuDetails> listener) {
        super(listener);
    }

    @Override
    public boolean isSubscription() {
        return true;
    }

    @Override
    public void connect(Activity activity) {
        // The client and its listener are built only on the first connect. Later calls reuse them
        // and just start the connection again.
        if (billingClient == null) {
            BillingClient.Builder builder = BillingClient.newBuilder(activity);
            // Opts in to pending purchases; reportPurchases then holds them back until they reach
            // PURCHASED.
            builder.enablePendingPurchases();
            builder.setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                    logBillingResult("onPurchasesUpdated", billingResult);
                    LoadingDialog2.dismiss();
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // needConsume true marks purchases that come from a flow the user just
                        // finished, as opposed to the ones checkPendingPurchases recovers.
                        reportPurchases(purchases, true);
                    } else {
                        // Clearing the order context on failure keeps stale ids from being
                        // attached to purchases found by a later check.
                        orderId = null;
                        developerPayload = null;
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            // 商品已拥有，重新查询未处理的购买
                            checkPendingPurchases();
                        }
                        // The message joins the localized failure text, a colon, the debug message
                        // and the numeric code; an empty debug message with code 1 gives
                        // "<text>:1".
                        String msg = AppContext.getContext().getString(RR.get("string", "ch_failed")) + ":";
                        listener.finishWithError(msg + billingResult.getDebugMessage() + billingResult.getResponseCode());
                    }
                }
            });
            billingClient = builder.build();
        }
        // Each connect call starts a connection, even when the client already exists.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                logBillingResult("startConnection", billingResult);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connectionState = 2;
                    // Pending purchases are checked before products are queried. Both run only
                    // after a successful setup, because they need a connected client.
                    checkPendingPurchases();
                    queryProducts();
                } else {
                    connectionState = 3;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.warn(TAG, "onBillingServiceDisconnected");
                connectionState = 4;
            }
        });
    }

    @Override
    public void checkPendingPurchases() {
        // Needs connect to have run, since billingClient is null until then. This synchronous
        // query returns the owned INAPP purchases.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = result.getPurchasesList();
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // needConsume false means a purchase found here is reported without a pending error
            // when none are paid; the listener decides about consumption.
            reportPurchases(purchases, false);
        }
    }

    @Override
    public void queryDetails(List<String> productIds) {
        Logger.debug(TAG, "queryDetails start");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(productIds).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        logBillingResult("queryDetails finish", billingResult);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The three outcomes set detailsState: 1 for a non-empty list, 2 for
                            // an OK but empty reply, 3 for a failed query.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                detailsState = 1;
                                // productDetails keeps the raw SkuDetails for launching purchases;
                                // WeldeNo receives ProductDetails converted from the same list.
                                productDetails = skuDetailsList;
                                List<ProductDetails> list = new ArrayList<>();
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    Logger.debug(TAG, "queryDetails", skuDetails.getSku());
                                    list.add(ProductDetails.fromSkuDetails(skuDetails));
                                }
                                WeldeNo.setProductDetails(list);
                            } else {
                                detailsState = 2;
                            }
                        } else {
                            detailsState = 3;
                        }
                        // Runs after every outcome, so anything waiting on the details query is
                        // released even when it failed.
                        flushPendingCheck();
                    }
                });
    }

    private void reportPurchases(List<Purchase> purchases, boolean needConsume) {
        // A pending purchase (a payment method that completes later) is not paid yet: it is neither
        // verified nor consumed until a later check finds it purchased.
        List<Purchase> paid = new ArrayList<>();
        // A null list is treated as empty, and only PURCHASED entries are kept.
        for (int i = 0; purchases != null && i < purchases.size(); i++) {
            if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                paid.add(purchases.get(i));
            }
        }
        purchases = paid;
        if (!purchases.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (Purchase purchase : purchases) {
                Logger.debug(TAG, "checkPurchaseConsume", purchase);
                jsonArray.put(purchase.getOriginalJson());
            }
            Logger.debug(TAG, "checkPurchaseConsume", jsonArray.toString());
            // The bundle carries the Purchase objects for consumePurchases and a JSON array of
            // their original JSON strings for the server check.
            PurchaseBundle bundle = new PurchaseBundle(purchases, jsonArray.toString());
            // orderId and developerPayload are the values launchPurchase stored, or null when the
            // purchases were recovered by checkPendingPurchases.
            listener.checkOrder(bundle, needConsume, orderId, developerPayload, false);
        } else {
            Logger.debug(TAG, "checkPurchaseConsume no need");
            // Only a just-finished flow reports failure when nothing is paid; a background check
            // with nothing paid stays silent.
            if (needConsume) {
                // The purchase flow ends here unpaid, so the resume check can find it once paid
                listener.finishWithError(AppContext.getContext().getString(RR.get("string", "ch_failed")) + ":pending");
            }
        }
        orderId = null;
        developerPayload = null;
    }

    @Override
    public void consumePurchases(PurchaseBundle purchases) {
        // The cast relies on data being the List<Purchase> that reportPurchases put in the bundle.
        for (Purchase purchase : (List<Purchase>) purchases.data) {
            Logger.debug(TAG, "consumeAsync start", purchase);
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // Consume results are only logged; nothing is retried or reported to the listener.
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String purchaseToken) {
                    Logger.debug(TAG, "consumeAsync finish", result.getResponseCode(), result.getDebugMessage(), purchaseToken);
                }
            });
        }
    }

    @Override
    public void launchPurchase(Activity activity, SkuDetails skuDetails, String orderId, String developerPayload, float money) {
        // Play gives prices in micros: 4990000 becomes 4.99 in the product's local currency.
        float amt = skuDetails.getPriceAmountMicros() / 1000000f;
        // Tracking gets the local currency and amount next to money, the amount supplied by the
        // caller.
        TrackingHelper.setOrder(developerPayload, orderId, skuDetails.getPriceCurrencyCode(), amt, money);

        // Analytics records money in "usd", not the local store price.
        AnalyticsTracker.trackOrder(activity, orderId, money, "usd");

        LoadingDialog2.show(activity);

        // Stored before the flow starts so the purchase-update listener can attach them to
        // whatever the user buys.
        this.orderId = orderId;
        this.developerPayload = developerPayload;

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        BillingFlowParams params = builder.build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        logBillingResult("launchBillingFlow", result);
        // On a successful launch the dialog stays up until onPurchasesUpdated dismisses it; on
        // failure it is dismissed here and the order context is cleared.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LoadingDialog2.dismiss();

            this.orderId = null;
            this.developerPayload = null;

            String msg = activity.getString(RR.get("string", "ch_failed")) + ":";
            listener.finishWithError(msg + result.getDebugMessage() + result.getResponseCode());
        }
    }

    @Override
    public String generateRequestJson(SkuDetails skuDetails) {
        JSONObject data = new JSONObject();
        try {
            // Any JSONException is only logged, so the returned string can lack the later keys.
            // price_amount is in micros.
            data.put("data", skuDetails.getOriginalJson());
            data.put("title", skuDetails.getTitle());
            data.put("id", skuDetails.getSku());
            data.put("price", skuDetails.getPrice());
            data.put("price_amount", skuDetails.getPriceAmountMicros());
            data.put("price_currency", skuDetails.getPriceCurrencyCode());
        } catch (JSONException e) {
            Logger.error(e, TAG, "generateRequestJson");
        }
        return data.toString();
    }

    @Override
    public boolean matchesProductId(SkuDetails skuDetails, String productId) {
        // Only the requested id is trimmed, so " gem " matches the sku "gem"; productId must be
        // non-null.
        return productId.trim().equals(skuDetails.getSku());
    }

    @Override
    public void release() {
        // Nothing to end when connect never ran.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    private void logBillingResult(String action, BillingResult result) {
        Logger.debug(TAG, action, result.getResponseCode(), result.getDebugMessage());
    }

    private static final String TAG = "GooglePlayExcutor";
    BillingClient billingClient;
}

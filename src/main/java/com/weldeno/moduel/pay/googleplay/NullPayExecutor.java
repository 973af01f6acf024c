/*
 * A PayExecutor that does no billing. connect marks the connection value that GooglePlayExecutor
 * sets on failed setup, and marks details as loaded, so nothing waits for a query. The other
 * operations do nothing, return false, or return null for request JSON.
 */
package com.weldeno.moduel.pay.googleplay;

import android.app.Activity;

import com.weldeno.moduel.payment.PayProcessor;

import java.util.List;

public class NullPayExecutor extends PayExecutor {

    public NullPayExecutor(PayProcessor listener) {
        super(listener);
    }

    @Override
    public boolean isSubscription() {
        return false;
    }

    @Override
    void connect(Activity activity) {
        connectionState = 3;
        detailsState = 1;
    }

    @Override
    public void checkPendingPurchases() {

    }

    @Override
    void queryDetails(List productIds) {
    }

    @Override
    public void consumePurchases(PurchaseBundle purchases) {
    }

    @Override
    public void launchPurchase(Activity activity, Object product, String orderId, String developerPayload, float money) {
    }

    @Override
    public String generateRequestJson(Object product) {
        return null;
    }

    @Override
    boolean matchesProductId(Object product, String productId) {
        // Returning false means no product ever matches a requested id.
        return false;
    }

    @Override
    public void release() {
    }
}

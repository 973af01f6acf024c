/*
 * Holds the last order from setOrder in static fields and, when recordPayment confirms the same
 * order and product, forwards the purchase to Firebase, Facebook and the analytics tracker. Either
 * way recordPayment clears the stored order, so each order is reported at most once and only the
 * latest setOrder counts. It also reads one application meta-data value as a string.
 */
package com.weldeno.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.weldeno.context.AppContext;
import com.weldeno.util.Logger;

public class TrackingHelper {

    private static final String TAG = "TrackingHelper";

    private static boolean paymentSet;
    private static String orderId;
    private static String productId;
    private static String currency;
    private static float amount;
    private static float rebate;
    private static long orderTime;

    public static void recordPayment(String orderId, String productId, boolean paid) {
        // A report counts only when both ids are non-null and equal the stored ones; for example,
        // setOrder("A1","p1",...) followed by recordPayment("A2","p1",...) logs the mismatch and
        // sends nothing.
        if ((orderId == null) || (productId == null)
                || !orderId.equals(TrackingHelper.orderId)
                || !productId.equals(TrackingHelper.productId)
        ) {
            Logger.d(TAG, "setPayment", orderId, productId, TrackingHelper.orderId, TrackingHelper.productId);
        } else {
            Logger.v(TAG, "setPayment", orderId, productId, currency, amount);
            FireBaseHelper.logPurchase(currency, amount, TrackingHelper.orderId);
            FacebookHelper.logPurchase(TrackingHelper.orderId, productId, currency, amount);
            if (paid) {
                AnalyticsTracker.trackPayment(AppContext.getContext(), productId, rebate);
            }
        }
        // The order is cleared whether or not it matched, so a second report for the same order
        // finds nothing stored.
        rebate = 0f;
        TrackingHelper.orderId = null;
        TrackingHelper.productId = null;
        TrackingHelper.currency = null;
        TrackingHelper.amount = 0f;
    }

    /**
     * Overwrites any order not yet reported.
     */
    public static void setOrder(String orderId, String productId, String currency, float amount, float rebate) {
        Logger.v(TAG, "setOrder", orderId, productId, currency, amount, rebate);
        TrackingHelper.rebate = rebate;
        TrackingHelper.orderId = orderId;
        TrackingHelper.productId = productId;
        TrackingHelper.currency = currency;
        TrackingHelper.amount = amount;
    }

    /**
     * Returns "" when the package lookup fails; if the key is absent, String.valueOf(null) gives
     * the text "null" rather than an empty string.
     */
    public static String getMetaDataValue(Context context, @NonNull String metaKey) {
        String metaValue = "";
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = applicationInfo.metaData.get(metaKey);
            metaValue = String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }
}

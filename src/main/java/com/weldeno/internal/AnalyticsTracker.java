/*
 * Sends attribution events through the Attribution library. Every public method funnels into
 * track, which starts the library when needed, turns the key-value arguments into a map, logs it
 * and hands event and map to Attribution.track. No call order is needed, since any event starts
 * the library on demand from a non-null context.
 */
package com.weldeno.internal;

import android.content.Context;

import com.weldeno.util.Logger;

import java.util.HashMap;
import java.util.Map;

import attribution.Attribution;

/**
 * 广告归因统计：注册、新手引导、角色等级、首个角色、下单与付费事件。
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    public static void init(Context context) {
        // Starting is skipped when already started, so repeated init calls are harmless and cost
        // one check.
        if (!Attribution.isStarted()) {
            // The application context is used when available so the library does not keep an
            // Activity alive.
            Attribution.start(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public static void trackRegistration(Context context) {
        track(context, "registration");
    }

    public static void trackTutorialEnd(Context context) {
        track(context, "tutorial_end");
    }

    public static void reportFirstRole(Context context) {
        track(context, "first_role");
    }

    public static void trackRoleLevel(Context context, int level) {
        track(context, "role_level", "level", String.valueOf(level));
    }

    public static void trackOrder(Context context, String orderId, float amount, String currency) {
        // amount is written with String.valueOf, so 6.0f becomes "6.0" and 0.99f becomes "0.99".
        track(context, "order", "order_id", orderId, "amount", String.valueOf(amount), "currency", currency);
    }

    public static void trackPayment(Context context, String productId, float rebate) {
        track(context, "payment", "product_id", productId, "rebate", String.valueOf(rebate));
    }

    public static void trackRevenue(Context context, String orderNo, float usd) {
        // Currency is fixed to "usd" here, unlike trackOrder where the caller passes it.
        track(context, "revenue", "order_id", orderNo, "amount", String.valueOf(usd), "currency", "usd");
    }

    /**
     * keyValues 为成对的键和值
     */
    private static void track(Context context, String event, String... keyValues) {
        // A null context skips starting; the event is still logged and sent.
        if (context != null) {
            init(context);
        }
        Map<String, String> values = new HashMap<>();
        // Reads pairs, so a trailing key without a value is dropped: ("a","1","b") gives {a=1}; a
        // repeated key keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        Logger.debug(TAG, event, values);
        Attribution.track(event, values);
    }
}

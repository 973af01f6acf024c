/*
 * Wraps one static Facebook app-events logger. init must run first: it starts the Facebook SDK if
 * needed and creates the logger. Each log method then builds a Bundle of standard parameters and
 * sends one event. Until init succeeds, the log methods only write a warning and drop the event.
 */
package com.weldeno.internal;

import android.content.Context;
import android.os.Bundle;

import com.weldeno.util.Logger;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class FacebookHelper {
    private static final String TAG = "FacebookLog";
    /**
     * Null until init succeeds, and stays null if init throws.
     */
    private static AppEventsLogger logger;

    public static void init(Context context) {
        Logger.debug(TAG, "init");
        try {
            if (!FacebookSdk.isInitialized()) {
                Logger.debug(TAG, "!FacebookSdk.isInitialized");
                FacebookSdk.sdkInitialize(context);
            }
            // Created even when the SDK was already started elsewhere; each init call replaces the
            // previous logger.
            logger = AppEventsLogger.newLogger(context);
        } catch (Exception e) {
            // Failures are only logged and not rethrown, so a failed init leaves logging disabled
            // instead of crashing the caller.
            Logger.logException(e, TAG);
        } catch (Throwable e) {
            Logger.logThrowable(e, TAG);
        }
    }

    public static void logTutorialEnd() {
        Logger.debug(TAG, "tutorialEnd");
        if (logger == null) {
            Logger.warn(TAG, "sLogger null");
            return;
        }
        Bundle properties = new Bundle();
        properties.putString("fb_success", "1");
        logger.logEvent("fb_mobile_tutorial_completion", properties);
    }

    public static void logRegistration(String loginMethod) {
        Logger.debug(TAG, "reg", loginMethod);
        if (logger == null) {
            Logger.warn(TAG, "sLogger null");
            return;
        }
        Bundle properties = new Bundle();
        properties.putString("fb_registration_method", loginMethod);
        logger.logEvent("fb_mobile_complete_registration", properties);
    }

    public static void logPurchase(String goodsId, String orderNo, String currencyCode, float price) {
        Logger.debug(TAG, "pay", goodsId, orderNo, currencyCode, price);
        if (logger == null) {
            Logger.warn(TAG, "sLogger null");
            return;
        }
        Bundle properties = new Bundle();
        properties.putString("fb_currency", currencyCode);
        properties.putString("fb_content_type", "product");
        properties.putString("fb_content_id", goodsId);
        properties.putString("fb_order_id", orderNo);
        // A small JSON text built by concatenation, for example price 4.99f gives {"price": 4.99}.
        properties.putString("fb_content", "{\"price\": " + price + "}");
        // The price is passed both as the event's summed value and inside fb_content.
        logger.logEvent("fb_mobile_purchase", price, properties);
    }


}

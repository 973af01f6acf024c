/*
 * Process-wide singleton that owns the current PayProcessor and forwards pay calls to it. Each
 * attachActivity detaches the previous processor, builds a new one for the store, starts it on the
 * activity and queues its onResume with LifeCycleManager.
 */
package com.weldeno.moduel.mycard;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.onestore.iap.api.ProductDetail;
import com.weldeno.api.PayInfo;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.internal.SessionManager;
import com.weldeno.moduel.pay.googleplay.GooglePlayExecutor;
import com.weldeno.moduel.pay.googleplay.NullPayExecutor;
import com.weldeno.moduel.pay.googleplay.OnestorePayExecutor;
import com.weldeno.moduel.payment.PayProcessor;

/**
 * Holds the store's PayProcessor. attachActivity picks OneStore when the login gave a OneStore key and
 * Google Play otherwise; a pay without an attach runs on NullPayExecutor.
 */
public class PayManager {

    private static final PayManager INSTANCE = new PayManager();

    private PayProcessor<?> processor;

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public void attachActivity(Activity activity) {
        if (processor != null) {
            processor.detach();
        }
        // An empty or missing onestore_key selects Google Play; any non-empty value selects
        // OneStore, with the processor typed to that store's product class.
        String key = SessionManager.getInstance().getProperty("onestore_key");
        if (TextUtils.isEmpty(key)) {
            PayProcessor<SkuDetails> google = new PayProcessor<>();
            google.setExecutor(new GooglePlayExecutor(google));
            processor = google;
        } else {
            PayProcessor<ProductDetail> onestore = new PayProcessor<>();
            onestore.setExecutor(new OnestorePayExecutor(onestore));
            processor = onestore;
        }
        // The runnable captures this local, not the field, so after a later attach replaces the
        // processor this action still calls the one it was made for.
        final PayProcessor<?> attached = processor;
        attached.start(activity);
        LifeCycleManager.getInstance().addResumeAction(new Runnable() {
            @Override
            public void run() {
                attached.onResume();
            }
        });
    }

    public void pay(Activity activity, PayInfo info) {
        // The null processor is stored, so later pays reuse it until attachActivity replaces it.
        if (processor == null) {
            PayProcessor<Object> none = new PayProcessor<>();
            none.setExecutor(new NullPayExecutor(none));
            none.start(activity);
            processor = none;
        }
        processor.pay(activity, info);
    }
}

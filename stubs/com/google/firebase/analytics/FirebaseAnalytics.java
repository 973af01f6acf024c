// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), an analytics service
// that is not rebuilt: events and the user id are written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) Log.i(TAG, "event " + name + " " + params);
    }

    public void setUserId(String userId) {
        Log.i(TAG, "userId " + userId);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

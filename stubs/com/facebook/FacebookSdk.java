// Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core).
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}

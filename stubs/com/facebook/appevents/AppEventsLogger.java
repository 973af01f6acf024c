// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.android:facebook-core), an
// analytics service that is not rebuilt: events are written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "event " + eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "event " + eventName + " " + valueToSum + " " + parameters);
    }
}

/*
 * Reads the active network from ConnectivityManager to tell whether the device is connected and by
 * which kind of network.
 */
package com.weldeno.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Null when the context or the connectivity service is missing or no network is active; both
     * public methods treat that as offline.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * wifi、mobile，无网络时为 none
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected network other than Wi-Fi, such as Ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}

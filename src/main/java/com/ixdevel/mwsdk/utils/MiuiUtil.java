/*
 * Reports whether the device maker matches one fixed name, compared ignoring case.
 */
package com.ixdevel.mwsdk.utils;

import android.os.Build;

public class MiuiUtil {

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

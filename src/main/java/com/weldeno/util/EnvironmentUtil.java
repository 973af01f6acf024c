/*
 * Reports whether the app's external files directory exists and whether shared external storage is
 * mounted; a null context counts as unavailable.
 */
package com.weldeno.util;

import android.content.Context;
import android.os.Environment;

/**
 * 外部存储状态
 */
public class EnvironmentUtil {

    public static boolean isAvailable(Context context) {
        return context != null && context.getExternalFilesDir(null) != null;
    }

    public static boolean isEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

/*
 * Gathers small device and app helpers, including hiding the soft keyboard, each of which reads
 * the context or the clock directly.
 */
package com.weldeno.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 设备与应用信息，以及收起软键盘。
 */
public class KeyboardUtil {

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // The window token of any view in the window is enough; a null view or a missing input
            // service does nothing.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hide(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static Locale getLocale(Context context) {
        // From API 24 the configuration holds a locale list, whose first entry is the preferred
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    /**
     * 秒级时间戳
     */
    public static String getTimestamp() {
        // 12345678 ms gives "12345", with the fraction dropped.
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static String formatTime(long ms) {
        // Uses the device's default time zone; the English locale keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(ms));
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A failed lookup gives "", while a package without a versionName gives null.
            return "";
        }
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * 安装来源（安装器包名）
     */
    public static String getInstallId(Context context) {
        PackageManager pm = context.getPackageManager();
        String installer = pm.getInstallerPackageName(context.getPackageName());
        // Null, when the package manager records no installer, becomes "".
        return installer == null ? "" : installer;
    }
}

/*
 * Asks the package manager whether a package is installed, whether any activity answers an action,
 * and what the SHA-1 fingerprints of a package's signing certificates are.
 */
package com.weldeno.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasAction(Context context, String action) {
        // With flags 0, any matching activity counts, not only those that accept the default
        // category.
        return !context.getPackageManager().queryIntentActivities(new Intent(action), 0).isEmpty();
    }

    /**
     * 各签名证书的 SHA-1，大写十六进制；包不存在时为 null。
     */
    public static String[] getSignatures(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            String[] result = new String[info.signatures.length];
            for (int i = 0; i < info.signatures.length; i++) {
                // Each certificate's 20-byte SHA-1 becomes 40 hex digits; a package with two
                // certificates gives two entries, in the order PackageInfo lists them.
                byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(info.signatures[i].toByteArray());
                StringBuilder sb = new StringBuilder();
                for (byte b : sha1) {
                    sb.append(String.format("%02X", b & 0xff));
                }
                result[i] = sb.toString();
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Keeps one device number per install in preferences under "ch_device_no". It is filled either in
 * the background from the Google advertising id or at once from a digest of build fields, the
 * current time and ten random characters. Both writers hold the DeviceIdHelper class lock and
 * write only while the value is empty, so the first value stored stays for later calls. An
 * activation flag is also kept as the int 1 under "ch_device_active".
 */
package com.weldeno.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.weldeno.task.TaskExecutor;
import com.weldeno.util.Crypto;
import com.weldeno.util.Logger;
import com.weldeno.util.PreferenceUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Random;

public class DeviceIdHelper {
    /**
     * Returns at once; when no number is stored yet, the advertising-id lookup and the write are
     * handed to TaskExecutor instead of running on the calling thread.
     */
    public static void ensureDeviceNo(Context context) {
        if (TextUtils.isEmpty(getDeviceNo(context))) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String id = null;
                    try {
                        id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                        Logger.debug("getAdvertisingIdInfo", id);
                    } catch (Exception e) {
                        Logger.logException(e, "getAdvertisingIdInfo");
                    } catch (Throwable e) {
                        Logger.logThrowable(e, "getAdvertisingIdInfo");
                    }
                    // A failed lookup, or an id of 10 characters or fewer, leaves the stored value
                    // untouched, and so does a number stored meanwhile (getOrCreateDeviceNo may
                    // already have handed it out).
                    synchronized (DeviceIdHelper.class) {
                        if (id != null && id.length() > 10 && TextUtils.isEmpty(getDeviceNo(context))) {
                            PreferenceUtil.putString(context, "ch_device_no", id);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取google 广告ID
     *
     * @param context Context
     * @return 广告id
     */
    public static String getAdvertisingId(Context context) {
        // Same lookup as in ensureDeviceNo, but on the calling thread and without storing
        // anything; returns null on any failure.
        String id = null;
        try {
            id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            Logger.debug("getAdvertisingIdInfo", id);
        } catch (Exception e) {
            Logger.logException(e, "getAdvertisingIdInfo");
        } catch (Throwable e) {
            Logger.logThrowable(e, "getAdvertisingIdInfo");
        }
        return id;
    }

    public static String getDeviceNo(Context context) {
        // An empty default means a missing entry reads as "", which is why callers test with
        // TextUtils.isEmpty rather than against null.
        return PreferenceUtil.getString(context, "ch_device_no", "");
    }

    /**
     * Static synchronized locks DeviceIdHelper.class, the same lock ensureDeviceNo's task takes,
     * so the two never both write an empty slot.
     */
    public static synchronized String getOrCreateDeviceNo(Context context) {
        String no = getDeviceNo(context);
        if (TextUtils.isEmpty(no)) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(Build.MANUFACTURER)
                    .append(Build.MODEL)
                    .append(Build.BRAND)
                    .append(Build.VERSION.SDK_INT)
                    .append(Build.VERSION.RELEASE)
                    .append(Build.BRAND)
                    .append(System.currentTimeMillis());
            Random random = new Random();
            String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            for (int i = 0; i < 10; i++) {
                // rand falls in 0 to 61, so each of the ten picks is one of the 62 letters and
                // digits, making two seeds from the same device and millisecond still differ.
                int rand = random.nextInt(chars.length());
                buffer.append(chars.charAt(rand));
            }
            no = Crypto.digest(buffer.toString());
            Logger.debug("DeviceId", buffer.toString(), no);
            // Stored at once so every later call returns this same number instead of building a
            // new one.
            PreferenceUtil.putString(context, "ch_device_no", no);
        }
        return no;
    }

    /**
     * 设备是否已被激活
     *
     * @param context Context
     * @return true 已被激活 否则 false
     */
    public static boolean isDeviceActive(Context context) {
        // Only the stored value 1 counts as active; a missing key reads as 0, so a fresh install
        // is inactive.
        return PreferenceUtil.getInt(context, "ch_device_active", 0) == 1;
    }

    /**
     * 标记当前设备被激活
     *
     * @param context Context
     */
    public static void markDeviceActive(Context context) {
        PreferenceUtil.putInt(context, "ch_device_active", 1);
    }

}

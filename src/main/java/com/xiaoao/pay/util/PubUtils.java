/*
 * Static helpers for the payment side: manifest meta-data IDs, device and network details, the
 * current time, a blocking form POST, and MD5 through XiaoaoPlatform. parseInt, the meta-data
 * readers, getNetIp and sendPost give 0 or "" on failure instead of throwing.
 */
package com.xiaoao.pay.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.hm.util.xo.XiaoaoPlatform;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class PubUtils {

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	/**
	 * A missing or non-numeric value gives 0.
	 */
	public static int parseInt(String s) {
		try {
			// " 42 " gives 42; a null string fails inside the try and so also gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getNewCurrentTime() {
		// Formatted in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String getAppID(Context context) {
		return getMetaData(context, "XO_APPID");
	}

	public static String getGameID(Context context) {
		return getMetaData(context, "XO_GAMEID");
	}

	public static String getAppKey(Context context) {
		return getMetaData(context, "XO_APPKEY");
	}

	/**
	 * Numeric meta-data values come back as Integer, so the value is read as an Object.
	 */
	private static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A missing meta-data block or key gives "", the same as a failed lookup.
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImei(Context context) {
		// Returns the ANDROID_ID secure setting.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getModels() {
		return Build.MODEL;
	}

	public static String getSdkSystem() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * The device's first non-loopback IPv4 address, or "" without one.
	 */
	public static String getNetIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// A 4-byte address is IPv4; interfaces are taken in enumeration order, so the
					// first match wins, private addresses included.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String MD5(String s) {
		return XiaoaoPlatform.getMD5Str(s);
	}

	/**
	 * Blocking form POST; the answer's text, or "" on failure.
	 */
	public static String sendPost(String url, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// The body is sent as given, so the caller must URL-encode the form fields.
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// An HTTP error status makes getInputStream throw, so it ends as "" like a network
			// failure; on Android a call from the main thread fails the same way.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1; ) {
				result.write(buffer, 0, n);
			}
			in.close();
			// The whole answer is collected before it is decoded as UTF-8, so a multibyte
			// character split across 1 KB reads still decodes.
			return result.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int getIdentifier(Context context, String name, String type) {
		// 0 when the app package has no resource of that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}

/*
 * Writes verbose logs under XoSdk only while debug is on, which XoSdk.setDebug sets.
 */
package com.xiaoaosdk.comm;

import android.util.Log;

public class XLog {
	static boolean debug;

	public static void v(String msg) {
		if (debug) {
			Log.v("XoSdk", msg);
		}
	}
}

/*
 * Gates Android's Log.i behind DEBUG_ENABLED, which is false, so both methods write nothing; blank
 * is the one-space default that tracking messages use.
 */
package com.ad.core.message;

import android.util.Log;

public final class DebugLog {
	public static String blank = " ";
	// 测试开关
	private final static Boolean DEBUG_ENABLED = false;

	public static void log(String tag, String msg) {
		if (DEBUG_ENABLED && tag != null && msg != null)
			Log.i(tag, msg);
	}

	public static void log(String tag, String msg, Throwable e) {
		if (DEBUG_ENABLED && tag != null && msg != null && e != null)
			Log.i(tag, msg, e);
	}
}

/*
 * Static wrappers that pass each message through String.valueOf, so a null msg is logged as the
 * text null. d, v, i and e take the caller's tag, while s and error use the fixed one.
 */
package com.torvovan;

import android.util.Log;

/**
 * The app's logging, over android.util.Log. s and error log under the tag "DLog".
 */
public class DLog {

	private static final String TAG = "DLog";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void s(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}

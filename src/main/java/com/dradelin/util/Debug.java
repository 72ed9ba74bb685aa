/*
 * Writes debug, warning and error lines to Logcat under the single tag Unity.
 */
package com.dradelin.util;

import android.util.Log;

public class Debug {
	private static final String TAG = "Unity";

	public static void Log(String msg) {
		Log.d(TAG, msg);
	}

	public static void Warning(String msg) {
		Log.w(TAG, msg);
	}

	public static void Error(String msg) {
		Log.e(TAG, msg);
	}
}

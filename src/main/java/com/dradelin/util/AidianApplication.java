/*
 * Keeps the application Context in a static field for code that has none of its own, and starts
 * the Facebook SDK once per process.
 */
package com.dradelin.util;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

public class AidianApplication extends Application {
	private static Context mContext;

	public static Context getContext() {
		return mContext;
	}

	@Override
	public void onCreate() {
		mContext = getApplicationContext();
		super.onCreate();
		// Share checks that the Facebook SDK is initialised, and nothing else initialises it
		FacebookSdk.sdkInitialize(mContext);
	}
}

/*
 * Lazily created singleton answering two device questions. The memory check reads the Context kept
 * by AidianApplication, so it works only after that class's onCreate.
 */
package com.dradelin.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

public class GlobalSetting {
	/**
	 * 2L keeps the product in long: 2 × 1024³ = 2,147,483,648, one more than int can hold.
	 */
	private static final long VAST_MEMORY = 2L * 1024 * 1024 * 1024;
	private static GlobalSetting _instance;

	public static synchronized GlobalSetting getInstance() {
		if (_instance == null)
			_instance = new GlobalSetting();
		return _instance;
	}

	public boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// The device's total memory is 2 GiB or more.
	public boolean isSystemMemoryVast() {
		ActivityManager manager = (ActivityManager) AidianApplication.getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(info);
		return info.totalMem >= VAST_MEMORY;
	}
}

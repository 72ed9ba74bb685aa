/*
 * Wraps one cached value, either an arbitrary object or raw bytes, behind a soft reference so the
 * garbage collector may reclaim it under memory pressure. getBitmap and getJSonString convert a
 * byte wrapper in place: they decode the bytes once, keep the result as the object, drop the bytes
 * and switch the type. Later calls then return the decoded value directly. CacheHandler checks
 * isValid before reusing a wrapper from its memory map.
 */
package com.dradelin.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;

public class CacheObject {
	public static final int TYPE_OBJECT = 1;
	public static final int TYPE_BYTES = 2;

	private SoftReference<Object> mObj;
	private SoftReference<byte[]> mRawData;
	private int mType;

	public CacheObject(Object o) {
		mType = TYPE_OBJECT;
		mObj = new SoftReference<Object>(o);
	}

	public CacheObject(byte[] rawData) {
		mType = TYPE_BYTES;
		mRawData = new SoftReference<byte[]>(rawData);
	}

	public int getType() {
		return mType;
	}

	public Object getCacheObject() {
		return mObj == null ? null : mObj.get();
	}

	public byte[] getRawData() {
		return mRawData.get();
	}

	public Bitmap getBitmap() {
		if (mType == TYPE_OBJECT) {
			if (mObj.get() instanceof Bitmap) {
				return (Bitmap) mObj.get();
			}
			return null;
		} else {
			try {
				// If the bytes were reclaimed, get() returns null, the length call throws, and the
				// catch below returns null. An OutOfMemoryError also makes CacheHandler drop its
				// memory tier.
				mObj = new SoftReference<Object>(BitmapFactory.decodeByteArray(
						mRawData.get(), 0, mRawData.get().length));
			} catch (OutOfMemoryError e) {
				CacheHandler.getInstance().releaseMemory();
				return null;
			} catch (Exception e) {
				return null;
			}
			mRawData.clear();
			mRawData = null;
			mType = TYPE_OBJECT;
			return (Bitmap) mObj.get();
		}
	}

	public String getJSonString() {
		if (mType == TYPE_OBJECT) {
			if (mObj.get() instanceof String) {
				return (String) mObj.get();
			}
			return null;
		} else {
			// The bytes may have been dropped by the GC
			if (mRawData.get() == null) {
				return null;
			}
			mObj = new SoftReference<Object>(new String(mRawData.get()));
			mRawData = null;
			mType = TYPE_OBJECT;
			return (String) mObj.get();
		}
	}

	/**
	 * Valid while either soft reference still holds a value.
	 */
	public boolean isValid() {
		if ((mObj == null || mObj.get() == null)
				&& (mRawData == null || mRawData.get() == null)) {
			return false;
		} else {
			return true;
		}
	}

}

/*
 * Small lookups: a resource ID by type and name, a stable cache key for a URL, and a bounds-only
 * probe of whether an image Uri decodes.
 */
package com.dradelin.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Util {

	public static int getId(Context context, String type, String name) {
		// Returns 0 when no such resource exists in this package.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * The cache key of a URL, also the name of its file: a name-based UUID, so it holds only hex
	 * digits and dashes and the same URL always gives the same key.
	 */
	public static String cleanURLForCache(String url) {
		// An MD5-based (version 3) UUID, always 36 characters.
		return UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString();
	}

	// True when BitmapFactory can read the image's bounds.
	public static boolean isImgFormatSupported(Context context, Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			return false;
		}
		// Failed decoding leaves the bounds at -1, which reads as unsupported.
		return options.outWidth > 0 && options.outHeight > 0;
	}
}

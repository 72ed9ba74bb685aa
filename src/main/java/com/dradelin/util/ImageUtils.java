/*
 * Downscales a bitmap to fit a box and writes it to a file as quality-90 JPEG, throwing when the
 * encoder or the file fails.
 */
package com.dradelin.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {
	// Scales the bitmap down to fit maxWidth x maxHeight (never up, keeping aspect) and writes it
	// as JPEG to path.
	public static File compressImage(Bitmap bitmap, String path, int maxWidth, int maxHeight) throws IOException {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// A 4000×3000 image into 1000×1000 gets min(1, 0.25, 0.333) = 0.25, so 1000×750; the outer
		// min with 1 prevents enlarging.
		float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
					Math.max(1, Math.round(height * scale)), true);
		}
		File file = new File(path);
		try (OutputStream out = new FileOutputStream(file)) {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("JPEG encoding failed");
			}
		}
		return file;
	}
}

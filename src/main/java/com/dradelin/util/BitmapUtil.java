/*
 * Image helpers over files, MediaStore and content Uris. They save and encode bitmaps as JPEG and
 * decode a Uri downsampled to Constants.IMAGE_MAX_SIZE. They also resolve a Uri to a readable File
 * through FileUtils.getPath, falling back to a copy in the cache folder, and find or create the
 * MediaStore row for a file. The methods do not call one another and share only SDPATH and SUFFIX.
 */
package com.dradelin.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dradelin.cache.Constants;
import com.garrenia.nativetoolkit.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {
	// Folder for saved crops; SDPATH + name + SUFFIX is the file saveBitmap writes.
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/idea/photo/";
	public static final String SUFFIX = ".jpg";

	// Writes the bitmap as JPEG to SDPATH + name + SUFFIX; false when that fails.
	public static boolean saveBitmap(Bitmap bitmap, String name) {
		File dir = new File(SDPATH);
		// The mkdirs result is not checked; if the folder cannot be made, opening the stream fails
		// and false is returned.
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, name + SUFFIX))) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	// Decodes the image scaled down by a power of two so neither side exceeds IMAGE_MAX_SIZE;
	// null when it cannot be read.
	public static Bitmap loadImage(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			int sampleSize = 1;
			// Ceiling division tests each side at the current step. With a limit of 1024 and a
			// 3000-pixel width, 1 gives 3000 and 2 gives 1500, so sampleSize ends at 4 (750).
			// Bounds of -1 from an unreadable image stop the loop at 1.
			while ((options.outWidth + sampleSize - 1) / sampleSize > Constants.IMAGE_MAX_SIZE
					|| (options.outHeight + sampleSize - 1) / sampleSize > Constants.IMAGE_MAX_SIZE) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			// The stream is opened again because the bounds pass consumed the first one.
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (Exception e) {
			return null;
		}
	}

	// The image's file: a file Uri's own file, the MediaStore path when it exists, else a copy
	// of the stream in the cache folder.
	public static File convertImageUriToFile(Uri uri, Activity activity) throws IOException {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String path = FileUtils.getPath(activity, uri);
		// A stored path can point at a file that is gone or unreachable, so it is used only when
		// it exists.
		if (path != null && new File(path).exists()) {
			return new File(path);
		}
		// The timestamp gives each copy a new name, and nothing here deletes earlier copies.
		File copy = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + SUFFIX);
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(copy)) {
			FileCopyUtil.copy(in, out);
		}
		return copy;
	}

	// The file's MediaStore image Uri, inserting a row for it when there is none; the file Uri
	// when MediaStore refuses the row.
	public static Uri getImageContentUri(Context context, File file) {
		String path = file.getAbsolutePath();
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Looks for an existing row whose DATA column equals the absolute path.
		try (Cursor cursor = context.getContentResolver().query(images,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + " = ?", new String[] { path }, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return ContentUris.withAppendedId(images, cursor.getLong(0));
			}
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		try {
			return context.getContentResolver().insert(images, values);
		} catch (IllegalArgumentException e) {
			// From Android 11 on MediaStore refuses a _data path (app-private copies among them).
			return Uri.fromFile(file);
		}
	}
}

/*
 * Copies bytes with an 8 KiB buffer. It works either between two files it opens and closes itself,
 * or between two streams that the caller keeps owning.
 */
package com.dradelin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyUtil {
	// Copies src over dst and returns the number of bytes copied.
	public static long copy(File src, File dst) throws IOException {
		// An existing dst is truncated first.
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			return copy(in, out);
		}
	}

	// Copies the stream to its end and returns the number of bytes copied.
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		long count = 0;
		int read;
		// Only end of stream (-1) ends the loop.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
			count += read;
		}
		return count;
	}
}

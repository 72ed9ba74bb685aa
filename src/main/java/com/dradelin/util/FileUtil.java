/*
 * Reads, writes and deletes whole files by path; I/O errors are printed or turned into null rather
 * than thrown.
 */
package com.dradelin.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	public static void writeByteToFile(String path, byte[] bytes) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Null when the file is absent or unreadable.
	public static byte[] readByteFromFile(String path) {
		File file = new File(path);
		// The buffer is sized from the file's length; a file that shrinks before reading ends in
		// an EOFException and null.
		byte[] bytes = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(bytes);
			return bytes;
		} catch (IOException e) {
			return null;
		}
	}

	public static void removeFile(String path) {
		new File(path).delete();
	}
}

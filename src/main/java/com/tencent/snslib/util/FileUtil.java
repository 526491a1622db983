/*
 * Whole-file helpers: read a file into a byte array, write a byte array to a file, and stream-copy
 * one file to another in 8 KB chunks.
 */
package com.tencent.snslib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	/**
	 * Returns null when the file cannot be read.
	 */
	public static byte[] fileToBytes(File file) {
		try (FileInputStream in = new FileInputStream(file)) {
			// The array is sized from the file length up front; if fewer bytes arrive, the loop
			// stops and the tail stays zero.
			byte[] bytes = new byte[(int) file.length()];
			int off = 0;
			int n;
			while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
				off += n;
			}
			return bytes;
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean bytesToFile(byte[] bytes, File file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
			return true;
		} catch (IOException e) {
			// Write failures give false, while copyFile lets IOException reach its caller.
			return false;
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		}
	}
}

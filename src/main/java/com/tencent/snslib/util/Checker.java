package com.tencent.snslib.util;

import java.io.File;

public class Checker {
	/**
	 * A file is empty when it is null, missing, not a plain file or of length 0.
	 */
	public static boolean isEmpty(File file) {
		// length is read only after isExistedFile, so a null file never reaches file.length().
		return !isExistedFile(file) || file.length() == 0;
	}

	public static boolean isExistedFile(File file) {
		return file != null && file.isFile();
	}
}

package com.tencent.snslib.cache.storage;

import com.tencent.snslib.Configuration;

import java.io.File;

/**
 * A named file in the application's private files folder.
 */
public class DataStorage {
	private final File mFile;

	public DataStorage(String name) {
		// Needs Configuration.init first; the file itself is not created here.
		mFile = new File(Configuration.getApplicationContext().getFilesDir(), name);
	}

	public File getFile() {
		return mFile;
	}
}

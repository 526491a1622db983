package com.tencent.snslib;

import android.app.Application;
import android.content.res.Resources;

/**
 * Process-wide settings of the library. init must run before getInstance, which throws
 * IllegalArgumentException until then.
 */
public class Configuration {
	/**
	 * Protected so a subclass's init can store its own instance here; the last init call wins.
	 */
	protected static Configuration sInstance;
	private static Resources sResources;
	private final Application mApplication;

	protected Configuration(Application application) {
		mApplication = application;
	}

	public static void init(Application application) {
		sInstance = new Configuration(application);
	}

	public static Configuration getInstance() {
		if (sInstance == null) {
			throw new IllegalArgumentException("Configuration is not initialized");
		}
		return sInstance;
	}

	public static Application getApplicationContext() {
		return getInstance().mApplication;
	}

	/**
	 * A plug-in runs with the host's application, so its own strings come from the resources the
	 * plug-in set here; without them the application's resources are used.
	 */
	public static void setResources(Resources resources) {
		sResources = resources;
	}

	public static String getString(int resId) {
		// Resources set by setResources win; chosen on each call, so setting them later takes
		// effect at once.
		return (sResources != null ? sResources : getApplicationContext().getResources()).getString(resId);
	}
}

package com.tencent.qqpicshow;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.tencent.qqpicshow.util.PkgManager;

import java.io.File;

/**
 * The plug-in's settings on top of the library's Configuration.
 */
public class Configuration extends com.tencent.snslib.Configuration {
	/** Newest material pack version (sc_conf.txt "version") this plug-in can make. */
	public static final int Version = 1;

	/**
	 * Heap limits compared with Runtime.maxMemory: 24 MiB is 25165824 bytes, 48 MiB is 50331648
	 * bytes.
	 */
	private static final long MIDDLE_PHOTO_MIN_HEAP = 24L * 1024 * 1024;
	private static final long LARGE_PHOTO_MIN_HEAP = 48L * 1024 * 1024;

	protected Configuration(Application application) {
		super(application);
	}

	public static void init(Application application) {
		// Replaces the library instance so getInstance returns this subclass; a later call to the
		// library's init would put the base class back.
		sInstance = new Configuration(application);
	}

	public static Application getApplication() {
		return getApplicationContext();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isTestBuild() {
		// True only for a debuggable build.
		return (getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** Client identification sent with uploads. */
	public String getQUA() {
		// Version name 2.0 gives V1_AND_DEMOJI_2.0.
		return "V1_AND_DEMOJI_" + PkgManager.getCurrentVersionName(getApplication());
	}

	public static boolean cannotUseMiddlePhotoSize() {
		return Runtime.getRuntime().maxMemory() < MIDDLE_PHOTO_MIN_HEAP;
	}

	public static boolean cannotUseLargePhotoSize() {
		return Runtime.getRuntime().maxMemory() < LARGE_PHOTO_MIN_HEAP;
	}

	/** Where the camera's last shot is kept until the adjust screen reads it. */
	public static File getTempPictureFile(Context context) {
		return new File(context.getCacheDir(), "camera_shot.jpg");
	}
}

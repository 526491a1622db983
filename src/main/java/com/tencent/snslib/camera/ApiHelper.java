package com.tencent.snslib.camera;

import android.os.Build;

/**
 * Platform features the camera code depends on.
 */
public class ApiHelper {
	/**
	 * Fixed once at class load from the running platform's API level.
	 */
	public static final boolean HAS_CAMERAINFO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	public static final boolean HAS_SURFACE_TEXTURE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
}

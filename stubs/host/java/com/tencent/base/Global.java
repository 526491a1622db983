/*
 * Stand-in for the host's base library: holds the application context for the host's services.
 */
package com.tencent.base;

import android.content.Context;

public final class Global {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getContext() throws BaseLibException {
		if (sContext == null) {
			throw new BaseLibException("Global is not initialized");
		}
		return sContext;
	}
}

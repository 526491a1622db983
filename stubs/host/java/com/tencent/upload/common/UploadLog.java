/*
 * Stand-in for the host's upload SDK, written from the plug-in's calls: the tasks, actions and
 * callbacks that the plug-in uses, run against UploadServer, an upload server inside the process.
 */
package com.tencent.upload.common;

import com.tencent.upload.uinterface.IUploadLog;

/** The SDK's log; it writes through the IUploadLog given to UploadServiceImpl.init. */
public class UploadLog {
	static IUploadLog sLog;

	public static void setLog(IUploadLog log) {
		sLog = log;
	}

	public static void w(String tag, Throwable tr) {
		if (sLog != null) {
			sLog.w(tag, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (sLog != null) {
			sLog.i(tag, msg);
		}
	}
}

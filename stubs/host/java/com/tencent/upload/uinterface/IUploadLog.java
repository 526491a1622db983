/*
 * Stand-in for the host's upload SDK, written from the plug-in's calls: the tasks, actions and
 * callbacks that the plug-in uses, run against UploadServer, an upload server inside the process.
 */
package com.tencent.upload.uinterface;

public interface IUploadLog {
	int v(String tag, String msg, Throwable tr);

	int d(String tag, String msg, Throwable tr);

	int i(String tag, String msg, Throwable tr);

	int w(String tag, Throwable tr);

	int w(String tag, String msg, Throwable tr);

	int e(String tag, String msg, Throwable tr);

	int v(String tag, String msg);

	int d(String tag, String msg);

	int i(String tag, String msg);

	int w(String tag, String msg);

	int e(String tag, String msg);
}

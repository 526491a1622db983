/*
 * Stand-in for the host's upload SDK, written from the plug-in's calls: the tasks, actions and
 * callbacks that the plug-in uses, run against UploadServer, an upload server inside the process.
 */
package com.tencent.upload.uinterface;

public interface IUploadTaskCallback {
	void onUploadError(AbstractUploadTask task, int errCode, String msg);

	void onUploadProgress(AbstractUploadTask task, long uploadedSize, long totalSize);

	void onUploadStateChange(AbstractUploadTask task, int state);

	void onUploadSucceed(AbstractUploadTask task, Object response);
}

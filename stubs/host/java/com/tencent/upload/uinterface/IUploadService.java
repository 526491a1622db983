/*
 * Stand-in for the host's upload SDK, written from the plug-in's calls: the tasks, actions and
 * callbacks that the plug-in uses, run against UploadServer, an upload server inside the process.
 */
package com.tencent.upload.uinterface;

public interface IUploadService {
	/** What a task needs of the service while it is processed. */
	interface IUploadServiceContext {
		void send(AbstractUploadTask task, IUploadAction action);
	}
}

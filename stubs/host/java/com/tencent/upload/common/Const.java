/*
 * Stand-in for the host's upload SDK, written from the plug-in's calls: the tasks, actions and
 * callbacks that the plug-in uses, run against UploadServer, an upload server inside the process.
 */
package com.tencent.upload.common;

import com.tencent.upload.uinterface.AbstractUploadTask;
import com.tencent.upload.uinterface.IUploadService;

import java.io.File;

public class Const {
	/** Creates the task's action and sends it through the service. */
	public static void uploadTask(IUploadService.IUploadServiceContext context, AbstractUploadTask task,
			boolean isResume, Object extra) {
		context.send(task, task.onCreateUploadAction(isResume));
	}

	/** The upload file must be a readable, non-empty file. */
	public static boolean verifyUploadFileDirectly(AbstractUploadTask task) {
		if (task.uploadFilePath == null) {
			return false;
		}
		File file = new File(task.uploadFilePath);
		return file.isFile() && file.canRead() && file.length() > 0;
	}
}

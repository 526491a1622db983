/*
 * Stand-in for the host's upload SDK, written from the plug-in's calls: the tasks, actions and
 * callbacks that the plug-in uses, run against UploadServer, an upload server inside the process.
 */
package com.tencent.upload.uinterface;

public abstract class AbstractUploadTask {
	public static final int STATE_UPLOADING = 1;
	public static final int STATE_SUCCEED = 2;
	public static final int STATE_FAILED = 3;

	public int flowId;
	public long iUin;
	public String sRefer;
	public int iSync;
	public int iLoginType;
	public byte[] vLoginData;
	public String uploadFilePath;
	public IUploadTaskCallback uploadTaskCallback;

	public abstract IUploadTaskType getUploadTaskType();

	public abstract IUploadAction onCreateUploadAction(boolean isResume);

	public abstract void onProcessUploadTask(IUploadService.IUploadServiceContext context);

	public abstract boolean onVerifyUploadFile();
}

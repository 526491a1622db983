/*
 * Stand-in for the host's upload SDK, written from the plug-in's calls: the tasks, actions and
 * callbacks that the plug-in uses, run against UploadServer, an upload server inside the process.
 */
package com.tencent.upload.biz;

import com.tencent.upload.uinterface.AbstractUploadTask;
import com.tencent.upload.uinterface.IUploadAction;
import com.tencent.upload.uinterface.IUploadTaskCallback;

/** Base of an action: holds its task, the packed request and the head sent with it. */
public abstract class UploadActionFlowWrapper implements IUploadAction {
	/** Who sends; the server checks the login data. */
	public static class SvcRequestHead {
		public long uin;
		public byte[] loginData;
	}

	protected final AbstractUploadTask mAbstractUploadTask;
	protected final IUploadTaskCallback mUploadTaskCallback;
	protected byte[] mUploadFileInfoReqBytes;
	protected SvcRequestHead mSvcRequestHead;

	public UploadActionFlowWrapper(AbstractUploadTask task) {
		mAbstractUploadTask = task;
		mUploadTaskCallback = task.uploadTaskCallback;
	}

	protected SvcRequestHead createSvcRequestHead(AbstractUploadTask task) {
		SvcRequestHead head = new SvcRequestHead();
		head.uin = task.iUin;
		head.loginData = task.vLoginData;
		return head;
	}

	public SvcRequestHead getSvcRequestHead() {
		return mSvcRequestHead;
	}

	@Override
	public byte[] getRequestBytes() {
		return mUploadFileInfoReqBytes;
	}

	/** The last step of a successful upload. */
	protected void processFileUploadFinishRsp(byte[] rspData) {
		if (mUploadTaskCallback != null) {
			mUploadTaskCallback.onUploadStateChange(mAbstractUploadTask, AbstractUploadTask.STATE_SUCCEED);
		}
	}

	protected void cancelActionForException(int errCode, int subCode, boolean finish, boolean isDefaultConstProp,
			String msg, Throwable throwable) {
		if (mUploadTaskCallback != null) {
			mUploadTaskCallback.onUploadStateChange(mAbstractUploadTask, AbstractUploadTask.STATE_FAILED);
			mUploadTaskCallback.onUploadError(mAbstractUploadTask, errCode, msg);
		}
	}

	@Override
	public void onServerReply(byte[] body) {
		processFileUploadFinishRsp(body);
	}

	@Override
	public void onServerError(int code, String message) {
		cancelActionForException(code, 0, true, false, message, null);
	}
}

/*
 * Stand-in for the host's upload SDK, written from the plug-in's calls: the tasks, actions and
 * callbacks that the plug-in uses, run against UploadServer, an upload server inside the process.
 */
package com.tencent.upload.biz;

import android.content.Context;

import com.tencent.snslib.util.FileUtil;
import com.tencent.upload.common.UploadLog;
import com.tencent.upload.uinterface.AbstractUploadTask;
import com.tencent.upload.uinterface.IUploadAction;
import com.tencent.upload.uinterface.IUploadConfig;
import com.tencent.upload.uinterface.IUploadLog;
import com.tencent.upload.uinterface.IUploadReport;
import com.tencent.upload.uinterface.IUploadService;
import com.tencent.upload.uinterface.Report;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs upload tasks one after another on the service thread. */
public class UploadServiceImpl implements IUploadService {
	public static final int ERR_INVALID_FILE = -3000;
	public static final int ERR_ACTION = -3010;

	private static UploadServiceImpl sInstance;
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private IUploadReport mReport;

	public static synchronized UploadServiceImpl getInstance() {
		if (sInstance == null) {
			sInstance = new UploadServiceImpl();
		}
		return sInstance;
	}

	public void init(Context context, IUploadConfig config, IUploadLog log, IUploadReport report) {
		mReport = report;
		UploadLog.setLog(log);
		UploadServer.getInstance().init(context);
	}

	public void upload(final AbstractUploadTask task) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				process(task);
			}
		});
	}

	void process(AbstractUploadTask task) {
		task.uploadTaskCallback.onUploadStateChange(task, AbstractUploadTask.STATE_UPLOADING);
		if (!task.onVerifyUploadFile()) {
			fail(task, ERR_INVALID_FILE, "invalid upload file " + task.uploadFilePath);
			return;
		}
		try {
			task.onProcessUploadTask(new IUploadServiceContext() {
				@Override
				public void send(AbstractUploadTask sending, IUploadAction action) {
					sendAction(sending, action);
				}
			});
		} catch (RuntimeException e) {
			UploadLog.w("UploadService", e);
			fail(task, ERR_ACTION, String.valueOf(e));
		}
	}

	private void sendAction(AbstractUploadTask task, IUploadAction action) {
		byte[] file = FileUtil.fileToBytes(new File(task.uploadFilePath));
		UploadServer.Reply reply = UploadServer.getInstance().receive(
				((UploadActionFlowWrapper) action).getSvcRequestHead(), action.getRequestBytes(), file);
		task.uploadTaskCallback.onUploadProgress(task, file.length, file.length);
		report(task, reply.code, reply.message);
		if (reply.code == 0) {
			action.onServerReply(reply.body);
		} else {
			action.onServerError(reply.code, reply.message);
		}
	}

	private void fail(AbstractUploadTask task, int code, String message) {
		report(task, code, message);
		task.uploadTaskCallback.onUploadStateChange(task, AbstractUploadTask.STATE_FAILED);
		task.uploadTaskCallback.onUploadError(task, code, message);
	}

	private void report(AbstractUploadTask task, int code, String message) {
		if (mReport != null) {
			Report report = new Report();
			report.flowId = task.flowId;
			report.retCode = code;
			report.errMsg = message;
			mReport.onUploadReport(report);
		}
	}
}

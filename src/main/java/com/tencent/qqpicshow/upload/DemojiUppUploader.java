/*
 * Uploads one file by building an UploadDemojiPNGTask with the material id and relaying each task
 * callback to an UppUploaderHandler as a Message. Start, progress, finish, failure and cancel map
 * to what codes 259, 260, 257, 258 and 261, with details in a Bundle. The task's run() is called
 * directly on the thread that calls uploadPicFile.
 */
package com.tencent.qqpicshow.upload;

import android.os.Bundle;
import android.os.Message;

import com.tencent.qqpicshow.ui.activity.UppUploaderHandler;
import com.tencent.qqpicshow.upload.impl.UploadPictureResult;
import com.tencent.qqpicshow.upload.task.UploadDemojiPNGTask;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;

import java.io.File;

public class DemojiUppUploader {
	private String m_strMaterialId = "";
	UppUploaderHandler mUppUploaderHandler;

	private void cancel() {
	}

	public DemojiUppUploader(UppUploaderHandler uppUploaderHandler,
			String materialId) {
		mUppUploaderHandler = uppUploaderHandler;
		// The material id is passed to every task this uploader creates.
		m_strMaterialId = materialId;
	}

	public void uploadPicFile(String pics) {
		TSLog.d("upload file:" + pics);

		File shareFile = new File(pics);
		UploadDemojiPNGTask uploadPhotoTask = new UploadDemojiPNGTask(
				shareFile, m_strMaterialId);
		uploadPhotoTask.addTaskListener(new TaskListener<UploadPictureResult>() {

			@Override
			public void onTaskStart() {
				// Each callback skips sending when no handler was given. Message.obtain binds the
				// message to the handler, so sendToTarget delivers it there.
				if (mUppUploaderHandler != null) {
					Message msg = Message.obtain(
							mUppUploaderHandler,
							259);
					msg.sendToTarget();
				}
			}

			@Override
			public void onTaskProgressUpdated(int totalSize,
					int currentSize) {
				if (mUppUploaderHandler != null) {
					Message msg = Message.obtain(
							mUppUploaderHandler,
							260);
					Bundle data = new Bundle();
					// Receivers must read these exact keys: totalsize and cursize here, and result
					// and exception in the finish, failure and cancel messages.
					data.putInt("totalsize", totalSize);
					data.putInt("cursize", currentSize);
					msg.setData(data);
					msg.sendToTarget();
				}

			}

			@Override
			public void onTaskFinished(UploadPictureResult result) {
				if (mUppUploaderHandler != null) {
					Message msg = Message.obtain(
							mUppUploaderHandler,
							257);
					Bundle data = new Bundle();
					data.putSerializable("result", result);
					msg.setData(data);
					msg.sendToTarget();
				}
			}

			@Override
			public void onTaskFailed(UploadPictureResult result,
					TaskException exception) {
				if (mUppUploaderHandler != null) {
					Message msg = Message.obtain(
							mUppUploaderHandler,
							258);
					Bundle data = new Bundle();
					data.putSerializable("result", result);
					data.putSerializable("exception", exception);
					msg.setData(data);
					msg.sendToTarget();
				}
			}

			@Override
			public void onTaskCancelled(UploadPictureResult result) {

				if (mUppUploaderHandler != null) {
					Message msg = Message.obtain(
							mUppUploaderHandler,
							261);
					Bundle data = new Bundle();
					data.putSerializable("result", result);

					msg.setData(data);
					msg.sendToTarget();
				}
			}
		});

		uploadPhotoTask.run();
	}
}

/*
 * Holds listeners and calls each one in the order added, on the calling thread: postStart,
 * postProgress, then postResult. postResult checks the error details first; if any were set, it
 * sends onTaskFailed with the result and those details, and onTaskFinished reaches no listener.
 * Nothing here clears the details, so a reused task keeps reporting failure until
 * setErrorDetails(null).
 */
package com.tencent.snslib.task;

import java.util.ArrayList;
import java.util.List;

/**
 * A task reports to its listeners: start, progress, then a result, or a failure when error
 * details have been set before the result is posted.
 */
public abstract class AbstractAsyncTask {
	private final List<TaskListener> mListeners = new ArrayList<TaskListener>();
	private TaskException mErrorDetails;

	protected abstract Object run();

	public void addTaskListener(TaskListener listener) {
		mListeners.add(listener);
	}

	public TaskException getErrorDetails() {
		return mErrorDetails;
	}

	public void setErrorDetails(TaskException errorDetails) {
		mErrorDetails = errorDetails;
	}

	protected void postStart() {
		for (TaskListener listener : mListeners) {
			listener.onTaskStart();
		}
	}

	protected void postProgress(int uploadSize, int totalSize) {
		for (TaskListener listener : mListeners) {
			listener.onTaskProgressUpdated(uploadSize, totalSize);
		}
	}

	@SuppressWarnings("unchecked")
	protected void postResult(Object result) {
		if (mErrorDetails != null) {
			onTaskFailed(result, mErrorDetails);
			return;
		}
		for (TaskListener listener : mListeners) {
			listener.onTaskFinished(result);
		}
	}

	@SuppressWarnings("unchecked")
	protected void onTaskFailed(Object result, TaskException exception) {
		for (TaskListener listener : mListeners) {
			listener.onTaskFailed(result, exception);
		}
	}
}

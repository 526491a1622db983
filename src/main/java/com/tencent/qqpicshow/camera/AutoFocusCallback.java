package com.tencent.qqpicshow.camera;

import android.hardware.Camera;
import android.os.Handler;

import com.tencent.snslib.statistics.TSLog;

/**
 * Passes the end of an auto focus run on as a message; arg1 is 1 when it succeeded.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback
{
	private Handler	handler;
	private int		message;

	void setHandler(Handler handler, int message)
	{
		this.handler = handler;
		this.message = message;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera)
	{
		if (handler != null)
		{
			handler.obtainMessage(message, success ? 1 : 0, 0).sendToTarget();
			// Cleared after sending, so one setHandler call yields at most one message; later
			// callbacks are only logged.
			handler = null;
		} else
		{
			TSLog.d("Got auto-focus callback, but no handler for it");
		}
	}
}

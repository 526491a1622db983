/*
 * Forwards the camera's focus-movement events to a Handler as a message whose arg1 is 1 when
 * focusing starts and 0 when it stops; with no handler set, the event is only logged.
 */
package com.tencent.qqpicshow.camera;

import android.hardware.Camera;
import android.os.Handler;

import com.tencent.snslib.statistics.TSLog;

/**
 * 连续自动聚焦
 */
final class AutoFocusMoveCallback implements Camera.AutoFocusMoveCallback
{
	private Handler	handler;
	private int		message;

	void setHandler(Handler handler, int message)
	{
		this.handler = handler;
		this.message = message;
	}

	@Override
	public void onAutoFocusMoving(boolean start, Camera camera)
	{
		if (handler != null)
		{
			handler.obtainMessage(message, start ? 1 : 0, 0).sendToTarget();
		} else
		{
			TSLog.d("Got callback, but no handler for it");
		}
	}
}

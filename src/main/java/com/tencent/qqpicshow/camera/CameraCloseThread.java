/*
 * Releases the camera on a background thread. It stops the preview, releases the device, clears
 * the manager's device and parameters, then sends CAMERA_CLOSE_DONE to the manager's handler. When
 * the device is already null it does nothing and sends no message.
 */
package com.tencent.qqpicshow.camera;

import com.tencent.qqpicshow.ui.activity.CameraActivity;
import com.tencent.snslib.statistics.TSLog;

class CameraCloseThread extends Thread
{
	final CameraManager manager;
	
	CameraCloseThread(CameraManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void run()
	{
		try
		{
			if (manager.mCameraDevice != null)
			{
				manager.stopPreview();
				manager.mCameraDevice.release();
				manager.mCameraDevice = null;
				manager.mParameters = null;
				TSLog.d("camera released");
				// notify that the camera has been closed
				manager.handler.sendEmptyMessage(CameraActivity.CAMERA_CLOSE_DONE);
			}
		} catch (Exception e)
		{
			TSLog.e("exception during closing camera");
			// The done message is sent on failure as well, so the receiver learns that the close
			// attempt ended either way.
			manager.handler.sendEmptyMessage(CameraActivity.CAMERA_CLOSE_DONE);
		}
	}
}

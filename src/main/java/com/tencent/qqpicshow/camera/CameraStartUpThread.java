/*
 * Opens the camera whose id is stored in preferences, on a background thread, and configures it
 * before reporting to the manager's handler. It sets the preview display, flash, propType,
 * continuous focus and sizes in that order, all while the status is still OPENING, then sends
 * CAMERA_OPEN_DONE. If the parameters are null, the device is released and CAMERA_OPEN_FAILED is
 * sent; any exception also sends it.
 */
package com.tencent.qqpicshow.camera;

import com.tencent.qqpicshow.ui.activity.CameraActivity;
import com.tencent.snslib.statistics.TSLog;

class CameraStartUpThread extends Thread
{
	/**
	 * Volatile so a cancel from another thread is seen by run; it is checked once, before the
	 * camera is opened.
	 */
	private volatile boolean mCancelled;
	final CameraManager manager;
	
	CameraStartUpThread(CameraManager manager)
	{
		this.manager = manager;
	}

	public void cancel()
	{
		mCancelled = true;
	}

	@Override
	public void run()
	{
		try
		{
			if (!mCancelled)
			{
				manager.currentId = manager.mPref.getCameraId();

				CameraDeviceManager.CameraProxy cameraProxy = CameraDeviceManager.instance().cameraOpen(manager.currentId, manager.handler, CameraActivity.CAMERA_OP_EXCEPTION);
				if (cameraProxy != null)
				{
					TSLog.d("cameraProxy got");
					manager.mParameters = cameraProxy.getParameters();
					if (manager.mParameters == null)
					{
						cameraProxy.release();
					} else
					{
						manager.mCameraDevice = cameraProxy;
						manager.mCameraDevice.setPreviewDisplay(manager.holder);
						manager.setFlashMode();
						manager.setPropType();
						manager.setContinuousFocusMode(manager.handler, CameraActivity.CAMERA_AUTOFOCUSMOVE);
						manager.setPreviewAndPictureSize();
						TSLog.d("camera opened");
						manager.handler.sendEmptyMessage(CameraActivity.CAMERA_OPEN_DONE);
					}
				}
				// This also fires when cameraOpen returns null, so every failure path sends
				// CAMERA_OPEN_FAILED.
				if (manager.mCameraDevice == null)
				{
					manager.handler.sendEmptyMessage(CameraActivity.CAMERA_OPEN_FAILED);
				}
			}
		} catch (Exception e)
		{
			manager.handler.sendEmptyMessage(CameraActivity.CAMERA_OPEN_FAILED);
		}
	}
}

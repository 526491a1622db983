package com.tencent.qqpicshow.camera;

import com.tencent.snslib.statistics.TSLog;

class CameraStartUpThread extends Thread
{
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
				// The camera id comes from the preferences, so a switch reopens the id stored in
				// onClosed.
				manager.currentId = manager.mPref.getCameraId();

				// 12: message sent when the camera cannot be opened
				CameraDeviceManager.CameraProxy cameraProxy = CameraDeviceManager.instance().cameraOpen(manager.currentId, manager.handler, 12);
				if (cameraProxy != null)
				{
					TSLog.d("cameraProxy got");
					manager.mParameters = cameraProxy.getParameters();
					if (manager.mParameters == null)
					{
						// A proxy without parameters is released and left unassigned, which makes
						// the check below send the failure message.
						cameraProxy.release();
					} else
					{
						manager.mCameraDevice = cameraProxy;
						manager.mCameraDevice.setPreviewDisplay(manager.holder);
						manager.setFlashMode();
						manager.setPropType();
						// Message 9 is passed on for autofocus move events.
						manager.setContinuousFocusMode(manager.handler, 9);
						manager.setPreviewAndPictureSize();
						TSLog.d("camera opened");
						// 4: camera opened, 5: camera open failed
						manager.handler.sendEmptyMessage(4);
					}
				}
				// This also fires when cameraOpen returns null, so every failure path sends 5.
				if (manager.mCameraDevice == null)
				{
					manager.handler.sendEmptyMessage(5);
				}
			}
		} catch (Exception e)
		{
			manager.handler.sendEmptyMessage(5);
		}
	}
}

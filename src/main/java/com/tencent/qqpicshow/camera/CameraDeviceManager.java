/*
 * Opens a camera by id through one lazily created manager and wraps the device in a CameraProxy,
 * which forwards each call straight to the android.hardware.Camera it holds. A failed open is
 * logged, reported to the caller's handler as an empty message carrying the given what code, and
 * yields null, so callers must check the result. The proxy holds the device until release.
 * IOExceptions from the two preview-target setters are logged and swallowed rather than thrown.
 */
package com.tencent.qqpicshow.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.tencent.snslib.statistics.TSLog;

import java.io.IOException;

/**
 * Opens camera devices and hands them out wrapped in a CameraProxy.
 */
public class CameraDeviceManager
{
	private static CameraDeviceManager	sInstance;

	/**
	 * Created on first use under the class lock, so concurrent first calls still share one
	 * manager.
	 */
	public static synchronized CameraDeviceManager instance()
	{
		if (sInstance == null)
		{
			sInstance = new CameraDeviceManager();
		}
		return sInstance;
	}

	/**
	 * Returns null when the device cannot be opened, after sending failMessage to the handler.
	 */
	public CameraProxy cameraOpen(int cameraId, Handler handler, int failMessage)
	{
		try
		{
			return new CameraProxy(Camera.open(cameraId));
		} catch (RuntimeException e)
		{
			TSLog.e("open camera " + cameraId + " failed: " + e);
			// A null handler is allowed: the failure is then only logged, and the caller sees just
			// the null return.
			if (handler != null)
			{
				handler.sendEmptyMessage(failMessage);
			}
			return null;
		}
	}

	public static class CameraProxy
	{
		private final Camera	mCamera;

		/**
		 * The constructor is package-private, so proxies come from code in this package, such as
		 * cameraOpen.
		 */
		CameraProxy(Camera camera)
		{
			mCamera = camera;
		}

		public void addCallbackBuffer(byte[] buffer)
		{
			mCamera.addCallbackBuffer(buffer);
		}

		public void autoFocus(Camera.AutoFocusCallback callback)
		{
			mCamera.autoFocus(callback);
		}

		public Parameters getParameters()
		{
			return mCamera.getParameters();
		}

		public void release()
		{
			mCamera.release();
		}

		public void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback callback)
		{
			mCamera.setAutoFocusMoveCallback(callback);
		}

		public void setDisplayOrientation(int degrees)
		{
			mCamera.setDisplayOrientation(degrees);
		}

		public void setParameters(Parameters parameters)
		{
			mCamera.setParameters(parameters);
		}

		public void setPreviewCallback(Camera.PreviewCallback callback)
		{
			mCamera.setPreviewCallback(callback);
		}

		public void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback)
		{
			mCamera.setPreviewCallbackWithBuffer(callback);
		}

		/**
		 * An IOException here is only logged, so the caller cannot tell that the preview has no
		 * display.
		 */
		public void setPreviewDisplay(SurfaceHolder holder)
		{
			try
			{
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e)
			{
				TSLog.e("setPreviewDisplay failed: " + e);
			}
		}

		public void setPreviewTextureAsync(SurfaceTexture surfaceTexture)
		{
			try
			{
				mCamera.setPreviewTexture(surfaceTexture);
			} catch (IOException e)
			{
				TSLog.e("setPreviewTexture failed: " + e);
			}
		}

		public void startPreviewAsync()
		{
			mCamera.startPreview();
		}

		public void stopPreview()
		{
			mCamera.stopPreview();
		}

		public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback postview, Camera.PictureCallback jpeg)
		{
			mCamera.takePicture(shutter, raw, postview, jpeg);
		}
	}
}

/*
 * Singleton that drives one hardware camera through the states IDLE, OPENING, OPENED, PREVIEWING,
 * CLOSING and SWITCHING. Opening and closing run on CameraStartUpThread and CameraCloseThread.
 * Those threads write the package-private device, parameters and id fields and post results to the
 * caller's Handler. Status moves from OPENING to OPENED only through onOpened, and switching or
 * idling after a close only through onClosed. Once opened, the preview is started and frames go
 * through PreviewCallback, optionally into a reusable YUV buffer. Focus, flash, orientation and
 * capture settings are written into the shared Parameters object and pushed back to the device.
 */
package com.tencent.qqpicshow.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqpicshow.camera.ui.CameraPreview;
import com.tencent.qqpicshow.ui.activity.CameraActivity;
import com.tencent.snslib.camera.device.DeviceAdapter;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CameraManager
{
	/**
	 * Created by init and returned by get; get returns null until init has run.
	 */
	private static CameraManager			cameraManager;
	
	public static final int					CALLBACKBUFFERNUMBER	= 1;
	/**
	 * API-level gates: 9 for CameraInfo and multiple cameras, 14 for continuous-picture focus and
	 * focus areas, 16 for focus-move callbacks.
	 */
	private static final boolean			isAboveVersion9			= Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	private static final boolean			isAboveVersion14		= Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	private static final boolean			isAboveVersion16		= Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

	public static final int					PROPTYPE_11				= 0;
	public static final int					PROPTYPE_43				= 1;

	/**
	 * States held in status; isOpened, isPreviewing and isReady each also require a non-null
	 * device.
	 */
	public static final int					IDLE					= 0;
	public static final int					OPENING					= 1;
	public static final int					OPENED					= 2;
	public static final int					PREVIEWING				= 3;
	public static final int					CLOSING					= 4;
	public static final int					SWITCHING				= 5;

	/**
	 * Package-private because the start-up and close threads read and write them directly.
	 */
	CameraDeviceManager.CameraProxy			mCameraDevice;
	Parameters								mParameters;
	CameraPreference						mPref;

	/**
	 * Minimum longest side used when choosing the picture size; it stays 0 until
	 * setBestPictureSize sets it to 1024.
	 */
	private int								bestPictureSize;
	private CameraCloseThread				mCameraCloseThread;
	private YUVBuffer						mBuffer;
	private CameraStartUpThread				mCameraStartUpThread;
	private Context							context;

	private PreviewCallback					previewCallback;
	private AutoFocusCallback				autoFocusCallback;
	private PictureCallback					pictureCallback;
	private ShutterCallback					shutterCallback;
	private AutoFocusMoveCallback			autoFocusMoveCallback;

	private int								status					= IDLE;
	private String							flashMode;
	private List							flashModeList;

	/**
	 * Set by openDriver(holder, handler) and kept for reopening during a switch; currentId flips
	 * by 1 - currentId, so it stays 0 or 1 once it starts at 0 or 1.
	 */
	Handler									handler;
	int										currentId;
	SurfaceHolder							holder;

	private int								cameraDisplayOrientation;
	private int								propType;

	private CameraManager(Context context)
	{
		this.context = context;
		previewCallback = new PreviewCallback();
		autoFocusCallback = new AutoFocusCallback();
		pictureCallback = new PictureCallback(context);
		shutterCallback = new ShutterCallback();
		if (isAboveVersion16)
		{
			autoFocusMoveCallback = new AutoFocusMoveCallback();
		}
		mPref = new CameraPreference();
	}

	/**
	 * Lazily creates a YUV buffer sized to the current preview size and queues its current array
	 * with the device; stopPreview releases and nulls it, so the next preview allocates a fresh
	 * one.
	 */
	private void addCallbackBuffer()
	{
		TSLog.i("maxMemory:" + Runtime.getRuntime().maxMemory());
		TSLog.i("totalMemory:" + Runtime.getRuntime().totalMemory());
		TSLog.i("freeMemory:" + Runtime.getRuntime().freeMemory());

		Size previewSize = mParameters.getPreviewSize();
		if (mBuffer == null)
		{
			mBuffer = new YUVBuffer();
			mBuffer.Create(previewSize.width, previewSize.height);
		}
		mCameraDevice.addCallbackBuffer(mBuffer.GetCurrentBuffer());
	}

	/**
	 * Folds one candidate into the running best. With maxLongest > 0 it keeps the largest size
	 * whose longest side is at most maxLongest. Otherwise, with minLongest > 0, it keeps the
	 * smallest size whose longest side is at least minLongest. With both 0 it returns best
	 * unchanged. Example: maxLongest 800 with 640x480, 800x600, 1024x768 ends at 800x600.
	 */
	private Size chooseBestSize(Size best, Size size, int maxLongest, int minLongest)
	{
		if (maxLongest > 0)
		{
			if (getLongest(size) <= maxLongest)
			{
				if (best == null)
				{
					best = size;
				} else if (getLongest(size) > getLongest(best))
				{
					best = size;
				}
			}
		} else
		{
			if (minLongest > 0)
			{
				if (getLongest(size) >= minLongest)
				{
					if (best == null)
					{
						best = size;
					} else if (getLongest(size) < getLongest(best))
					{
						best = size;
					}
				}
			}
		}
		return best;
	}

	/**
	 * The first pass considers only 4:3 sizes (width*3 == height*4), so a portrait 480x640 does
	 * not count. It also records the largest 4:3 size in size43_11 and the smallest in size10_8.
	 * If no 4:3 size fits the limits, a second pass tries every size and tracks the overall
	 * largest and smallest. If still nothing fits, a max limit falls back to the smallest 4:3
	 * size, or else the smallest overall. A min limit, or no limit, falls back to the largest 4:3
	 * size, or else the largest overall.
	 */
	private Size findBestSize(List<Size> pss, int maxLongest, int minLongest)
	{
		Size size43_11 = null;
		Size size10_8 = null;
		Size maxSize = null;
		Size minSize = null;
		Size best = null;

		Iterator i = pss.iterator();
		while (i.hasNext())
		{
			Size tempSize = (Size) i.next();
			if ((tempSize.width) * 3 == (tempSize.height) * 4)
			{
				best = chooseBestSize(best, tempSize, maxLongest, minLongest);
				if (size43_11 == null)
				{
					size43_11 = tempSize;
				} else if (getLongest(tempSize) > getLongest(size43_11))
				{
					size43_11 = tempSize;
				}

				if (size10_8 != null)
				{
					if (getLongest(tempSize) < getLongest(size10_8))
					{
						size10_8 = tempSize;
					}
				} else
				{
					size10_8 = tempSize;
				}
			}
		}
		if (best == null)
		{
			i = pss.iterator();
			while (i.hasNext())
			{
				Size tempSize = (Size) i.next();
				best = chooseBestSize(best, tempSize, maxLongest, minLongest);
				if (maxSize == null)
				{
					maxSize = tempSize;
				} else if (getLongest(tempSize) > getLongest(maxSize))
				{
					maxSize = tempSize;
				}

				if (minSize != null)
				{
					if (getLongest(tempSize) < getLongest(minSize))
					{
						minSize = tempSize;
					}
				} else
				{
					minSize = tempSize;
				}
			}
			if (best == null)
			{
				if (maxLongest > 0)
				{
					if (size10_8 != null)
					{
						best = size10_8;
					} else
					{
						best = minSize;
					}
				} else
				{
					if (size43_11 == null)
					{
						best = maxSize;
					} else
					{
						best = size43_11;
					}
				}

			}
		}
		return best;
	}

	public static CameraManager get()
	{
		return cameraManager;
	}

	/**
	 * A null size counts as 0.
	 */
	private int getLongest(Size size)
	{
		return size == null ? 0 : size.width > size.height ? size.width : size.height;
	}

	/**
	 * Only the first call creates the instance; later calls ignore their context.
	 */
	public static void init(Context context)
	{
		if (cameraManager == null)
		{
			cameraManager = new CameraManager(context);
		}
	}

	private boolean isOpened()
	{
		return mCameraDevice != null && (status == OPENED || status == PREVIEWING);
	}

	private boolean isPreviewing()
	{
		return mCameraDevice != null && status == PREVIEWING;
	}

	/**
	 * True in OPENING as well, which lets the start-up thread configure flash, focus and sizes
	 * before onOpened moves the status to OPENED.
	 */
	private boolean isReady()
	{
		return mCameraDevice != null && status != IDLE && status != CLOSING && status != SWITCHING;
	}

	/**
	 * Waits for any running close thread before starting the open, so a new open does not overlap
	 * a release still in progress.
	 */
	private void openDriver()
	{
		if (holder != null && handler != null)
		{
			waitCameraCloseThread();
			setStatus(OPENING);
			mCameraStartUpThread = new CameraStartUpThread(this);
			mCameraStartUpThread.start();
			TSLog.d("camera opening...");
		}
		else
		{
			TSLog.e("camera not initialized.");
		}
	}

	private void setFlashMode(String flashMode)
	{
		if (isReady())
		{
			mParameters.setFlashMode(flashMode);
			mCameraDevice.setParameters(mParameters);
		}
	}

	/**
	 * The preview is capped at a longest side of 800. The picture gets the smallest size whose
	 * longest side is at least bestPictureSize. Parameters reach the device only when picture
	 * sizes are available; otherwise the preview choice stays in mParameters alone.
	 */
	final void setPreviewAndPictureSize()
	{
		if (isReady())
		{
			if (mParameters.getSupportedPreviewFormats().contains(PixelFormat.YCbCr_420_SP))
			{
				mParameters.setPreviewFormat(PixelFormat.YCbCr_420_SP);
			}

			//PreviewSize
			List<Size> pss = mParameters.getSupportedPreviewSizes();
			if (pss != null && pss.size() != 0)
			{
				// Example: supported 1280x720, 800x600 and 640x480 give 800x600, the largest 4:3
				// size not above 800.
				Size size = findBestSize(pss, 800, 0);
				//1024*768
				if (size != null && Build.MODEL.equals("MI 3"))
				{
					size.width = 1024;
					size.height = 768;
				}
				if (size != null)
				{
					mParameters.setPreviewSize(size.width, size.height);
					TSLog.i("setPreviewSize:" + size.width + "," + size.height);
				} else
				{
					TSLog.w("err:size is null.");
				}

				//PictureSize
				pss = mParameters.getSupportedPictureSizes();
				if (pss != null && pss.size() != 0)
				{
					// With bestPictureSize 1024 and sizes 2048x1536, 1280x960 and 640x480, this
					// picks 1280x960. With bestPictureSize still 0, it picks the largest 4:3 size.
					size = findBestSize(pss, 0, bestPictureSize);
					if (size != null)
					{
						mParameters.setPictureSize(size.width, size.height);
						TSLog.i("setPictureSize:" + size.width + "," + size.height);
					} else
					{
						TSLog.w("err:size is null.");
					}

					mCameraDevice.setParameters(mParameters);
				} else
				{
					TSLog.w("err:pss is null or empty.");
				}
			} else
			{
				TSLog.w("err:pss is null or empty.");
			}

		}
	}

	private void setStatus(int status)
	{
		this.status = status;
	}

	public void addCallbackBuffer(byte[] buffer)
	{
		if (isPreviewing())
		{
			mCameraDevice.addCallbackBuffer(buffer);
		}
	}

	public boolean canAutoFocus()
	{
		if (isReady())
		{
			List<String> list = mParameters.getSupportedFocusModes();
			if (list != null && list.contains(Parameters.FOCUS_MODE_AUTO))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * flashModeList is filled only by setFlashMode(), so this is false before that runs; the front
	 * camera is always excluded.
	 */
	public boolean canChangeFlashMode()
	{
		return mCameraDevice != null &&
			flashModeList != null &&
			flashModeList.contains(Parameters.FLASH_MODE_AUTO) &&
			flashModeList.contains(Parameters.FLASH_MODE_ON) &&
			flashModeList.contains(Parameters.FLASH_MODE_OFF) &&
			!isFrontCamera();
	}

	/**
	 * The choice is saved per camera id even when the device is not ready to apply it.
	 */
	public void changeFlashMode(String flashMode)
	{
		this.flashMode = flashMode;
		setFlashMode(this.flashMode);
		mPref.setFlashMode(currentId, this.flashMode);
	}

	/**
	 * Cancels and joins any running open first, so the close thread starts only after the start-up
	 * thread has ended. Pending open results are then removed so the handler does not act on a
	 * camera being closed. Preview callbacks are detached before the release starts.
	 */
	public void closeDriver()
	{
		waitCameraStartUpThread();
		setStatus(CLOSING);

		// discard pending camera-open result messages
		if (handler != null)
		{
			handler.removeMessages(CameraActivity.CAMERA_OPEN_DONE);
			handler.removeMessages(CameraActivity.CAMERA_OPEN_FAILED);
			handler.removeMessages(CameraActivity.CAMERA_OP_EXCEPTION);
		}
		previewCallback.setHandler(null, 0, null);
		previewCallback.setParams(null, null, null);

		mCameraCloseThread = new CameraCloseThread(this);
		mCameraCloseThread.start();
	}

	public void enableShutterSound(boolean enabled)
	{
	}

	public int getCameraDisplayOrientation()
	{
		return cameraDisplayOrientation;
	}

	/**
	 * Sensor mounting angle of the current camera from CameraInfo; 0 below API 9.
	 */
	public int getCameraOrientation()
	{
		if (isAboveVersion9)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(currentId, info);
			return info.orientation;
		}
		return 0;
	}

	/**
	 * Gives the same result as getCameraOrientation.
	 */
	public int getCameraOritation()
	{
		int degrees = 0;
		if (isAboveVersion9)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(currentId, info);
			degrees = info.orientation;
		}
		return degrees;
	}

	public CameraPreference getCameraPreference()
	{
		return mPref;
	}

	public String getFlashMode()
	{
		return flashMode;
	}

	public Size getPictureSize()
	{
		return mParameters != null ? mParameters.getPictureSize() : null;
	}

	public Size getPreviewSize()
	{
		return mParameters != null ? mParameters.getPreviewSize() : null;
	}

	public int getPropType()
	{
		return propType;
	}

	public boolean hasCamera()
	{
		return true;
	}

	public boolean hasTwoCameras()
	{
		return isAboveVersion9 && Camera.getNumberOfCameras() >= 2;
	}

	public boolean isFrontCamera()
	{
		if (isAboveVersion9)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(currentId, info);
			return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		return false;
	}


	/**
	 * While SWITCHING, this flips currentId, saves it and reopens with the stored holder and
	 * handler. The id must be saved first because the start-up thread reads it back from mPref.
	 * Otherwise the status returns to IDLE.
	 */
	public void onClosed()
	{
		if (status == SWITCHING)
		{
			currentId = 1 - currentId;
			mPref.setCameraId(currentId);
			openDriver();
		} else
		{
			setStatus(IDLE);
			mCameraCloseThread = null;
		}
	}

	/**
	 * Drops the device references and resets both the field and the stored preference to camera 0,
	 * so the next open uses that camera.
	 */
	public void onException()
	{
		mCameraDevice = null;
		mParameters = null;
		currentId = 0;
		mPref.setCameraId(currentId);
		setStatus(IDLE);
	}

	/**
	 * On failure the status returns to IDLE; either way the start-up thread reference is dropped.
	 */
	public void onOpened(boolean success)
	{
		if (success)
		{
			setStatus(OPENED);
		}
		else
		{
			setStatus(IDLE);
		}
		mCameraStartUpThread = null;
	}

	public void openDriver(SurfaceHolder holder, Handler handler)
	{
		this.holder = holder;
		this.handler = handler;
		openDriver();
	}

	/**
	 * Ignored unless previewing.
	 */
	public void requestAutoFocus(Handler handler, int message)
	{
		if (isPreviewing())
		{
			autoFocusCallback.setHandler(handler, message);
			mCameraDevice.autoFocus(autoFocusCallback);
		}
	}

	public boolean setAutoFocusMode()
	{
		if (isReady())
		{
			List<String> list = mParameters.getSupportedFocusModes();
			if (list != null && list.contains(Parameters.FOCUS_MODE_AUTO))
			{
				mParameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
				mCameraDevice.setParameters(mParameters);
				TSLog.d("set FOCUS_MODE_AUTO");

				return true;
			}
		}
		return false;
	}

	/**
	 * Fixes the minimum longest side for picture selection at 1024; it only affects size choices
	 * made after this call.
	 */
	public void setBestPictureSize(Activity activity)
	{
		bestPictureSize = 1024;
	}

	/**
	 * A nonzero per-device value from DeviceAdapter wins. Otherwise the sensor orientation is
	 * combined with the display rotation, or 90 is used below API 9. Example: a back camera at 90
	 * with the display at ROTATION_90 gives (90 - 90 + 360) % 360 = 0. A front camera at 270 with
	 * ROTATION_0 gives (360 - 270) % 360 = 90.
	 */
	public void setCameraDisplayOrientation(Activity activity)
	{
		if (isReady())
		{
			int result = 0;
			int id = DeviceAdapter.instance().getPreviewOrientation(isFrontCamera());
			if (id != 0)
			{
				result = id;
			} else if (isAboveVersion9)
			{
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(currentId, info);
				int degrees = 0;
				int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
				switch (rotation)
				{
					case Surface.ROTATION_0:
						degrees = 0;
						break;
					case Surface.ROTATION_90:
						degrees = 90;
						break;
					case Surface.ROTATION_180:
						degrees = 180;
						break;
					case Surface.ROTATION_270:
						degrees = 270;
						break;
				}
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					result = (info.orientation + degrees) % 360;
					result = (360 - result) % 360;  // compensate the mirror
				} else
				{  // back-facing
					result = (info.orientation - degrees + 360) % 360;
				}
			} else
			{
				result = 90;
			}
			// The stored calibration for this facing is added last; 270 plus a calibration of 180
			// gives 90.
			result = (result + mPref.getCalib(isFrontCamera())) % 360;
			cameraDisplayOrientation = result;
			mCameraDevice.setDisplayOrientation(result);
		}
	}

	/**
	 * Uses continuous-picture focus when the device supports it; on API 16+ it also routes focus
	 * start and stop events to the given message. If the mode is unsupported, the focus mode is
	 * left unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void setContinuousFocusMode(Handler handler, int message)
	{
		if (isReady() && isAboveVersion14)
		{
			List<String> list = mParameters.getSupportedFocusModes();
			if (list != null && list.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
			{
				mParameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCameraDevice.setParameters(mParameters);
				TSLog.d("set FOCUS_MODE_CONTINUOUS_PICTURE");

				if (isAboveVersion16)
				{
					autoFocusMoveCallback.setHandler(handler, message);
					mCameraDevice.setAutoFocusMoveCallback(autoFocusMoveCallback);
				}
			}
		}
	}

	/**
	 * Caches the supported flash modes, then restores the mode saved for this camera id. When
	 * nothing is saved it applies auto without saving it. If flash cannot be switched, as on the
	 * front camera, nothing is applied and flashMode keeps its old value.
	 */
	public void setFlashMode()
	{
		if (isReady())
		{
			flashModeList = mParameters.getSupportedFlashModes();
			if (canChangeFlashMode())
			{
				String flashMode = mPref.getFlashMode(currentId);
				if (flashMode == null)
				{
					this.flashMode = Parameters.FLASH_MODE_AUTO;
					setFlashMode(this.flashMode);
				}
				else
				{
					changeFlashMode(flashMode);
				}
				TSLog.d("Flash Mode set: " + this.flashMode);
			}
		}
	}

	/**
	 * Takes a point in the camera area space of -1000..1000 and clamps it to ±950, so the 100x100
	 * square stays in range. The square serves as both focus and metering area with weight 1000.
	 * The passed Point is modified. Example: (990, -20) becomes (950, -20), giving the area
	 * 900..1000 by -70..30.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean setFocusArea(Point point)
	{
		if (isPreviewing() && isAboveVersion14)
		{
			if (point.x < -950)
			{
				point.x = -950;
			}
			if (point.x > 950)
			{
				point.x = 950;
			}
			if (point.y < -950)
			{
				point.y = -950;
			}
			if (point.y > 950)
			{
				point.y = 950;
			}
			ArrayList<Camera.Area> lst = new ArrayList<Camera.Area>();
			Camera.Area area = new Camera.Area(new Rect(point.x - 50, point.y - 50, point.x + 50, point.y + 50), 1000);
			lst.add(area);
			mParameters.setFocusAreas(lst);
			mParameters.setMeteringAreas(lst);
			mCameraDevice.setParameters(mParameters);

			return true;
		}
		return false;
	}

	public void setPreviewCallbackHandler(Handler handler, int message)
	{
		if (isOpened())
		{
			android.hardware.Camera.Size previewSize = mParameters.getPreviewSize();
			previewCallback.setHandler(handler, message, previewSize);
			mCameraDevice.setPreviewCallback(previewCallback);
			TSLog.d("setPreviewCallback");

		}
	}

	/**
	 * The buffer is queued before the with-buffer callback is registered, since such callbacks
	 * deliver frames only into buffers already added. PreviewCallback also gets the preview size,
	 * buffer and view.
	 */
	public void setPreviewCallbackWithBuffer(Handler handler, int message, CameraPreview cameraPreview)
	{
		if (isOpened())
		{
			addCallbackBuffer();
			android.hardware.Camera.Size previewSize = mParameters.getPreviewSize();
			previewCallback.setHandler(handler, message, previewSize);
			previewCallback.setParams(previewSize, mBuffer, cameraPreview);
			mCameraDevice.setPreviewCallbackWithBuffer(previewCallback);
			TSLog.d("setPreviewCallbackWithBuffer");
		}
	}

	public void setPreviewTextureAsync(SurfaceTexture surfaceTexture)
	{
		if (isReady())
		{
			mCameraDevice.setPreviewTextureAsync(surfaceTexture);
		}
	}

	/**
	 * Loads the stored propType for the current camera into this manager and into PictureCallback.
	 */
	public int setPropType()
	{
		propType = mPref.getPropType(currentId);
		pictureCallback.setPropType(propType);
		TSLog.d("PropType set: " + propType);

		return propType;
	}

	public void setPropType(int propType)
	{
		this.propType = propType;
		pictureCallback.setPropType(this.propType);
		mPref.setPropType(currentId, this.propType);
	}

	/**
	 * The status becomes PREVIEWING as soon as the asynchronous start is requested, not when
	 * frames arrive.
	 */
	public void startPreview()
	{
		if (isOpened())
		{
			mCameraDevice.startPreviewAsync();
			setStatus(PREVIEWING);
			TSLog.d("startPreview");
		}
	}

	/**
	 * Also called by the close thread before release; it detaches the preview and autofocus
	 * callbacks and frees the YUV buffer.
	 */
	public void stopPreview()
	{
		if (isPreviewing())
		{
			mCameraDevice.stopPreview();
			previewCallback.setHandler(null, 0, null);
			previewCallback.setParams(null, null, null);
			autoFocusCallback.setHandler(null, 0);
			setStatus(OPENED);

			if (mBuffer != null)
			{
				mBuffer.Release();
				mBuffer = null;
			}
		}
	}

	/**
	 * Starts a normal close, then replaces CLOSING with SWITCHING so that onClosed reopens the
	 * other camera.
	 */
	public void switchCamera()
	{
		if (hasTwoCameras())
		{
			closeDriver();
			setStatus(SWITCHING);
		}
	}

	/**
	 * Stops plain preview frames before capture; shutter events go out as CameraMsg.SHUTTER and
	 * the picture result as the given message.
	 */
	public void takePicture(Handler handler, int message)
	{
		if (isPreviewing())
		{
			pictureCallback.setHandler(handler, message);
			shutterCallback.setHandler(handler, CameraMsg.SHUTTER);
			mCameraDevice.setPreviewCallback(null);
			mCameraDevice.takePicture(shutterCallback, null, null, pictureCallback);
		}
	}

	/**
	 * An interrupt is swallowed, so this can return while the close is still running.
	 */
	void waitCameraCloseThread()
	{
		try
		{
			if (mCameraCloseThread != null)
			{
				if (mCameraCloseThread.isAlive())
				{
					mCameraCloseThread.join();
					mCameraCloseThread = null;
				}
			}
		} catch (InterruptedException e)
		{
			// ignore
		}
	}

	/**
	 * The cancel flag is checked only once at the start of run, so after that point the join waits
	 * for the open to finish.
	 */
	void waitCameraStartUpThread()
	{
		try
		{
			if (mCameraStartUpThread != null)
			{
				if (mCameraStartUpThread.isAlive())
				{
					mCameraStartUpThread.cancel();
					mCameraStartUpThread.join();
					mCameraStartUpThread = null;
				}
			}
		} catch (InterruptedException e)
		{
			// ignore
		}
	}
}

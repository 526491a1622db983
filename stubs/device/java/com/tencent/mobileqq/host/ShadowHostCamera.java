/*
 * Stand-in for the camera of the host's device, on Robolectric's camera: takePicture delivers a
 * real JPEG of the picture size, the scene that HostDevice.setScene gave (or a plain grey frame)
 * turned as the camera's sensor is mounted. The display orientation does not change the sensor's
 * mounting, as it does in Robolectric's camera.
 */
package com.tencent.mobileqq.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowHostCamera extends ShadowCamera {
	@RealObject
	private Camera camera;
	private int displayOrientation;

	/** A camera that another app holds cannot be opened. */
	@Implementation
	protected static Camera open(int id) {
		if (HostDevice.cameraBusy) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open(id);
	}

	@Implementation
	protected void setDisplayOrientation(int degrees) {
		displayOrientation = degrees;
	}

	@Override
	public int getDisplayOrientation() {
		return displayOrientation;
	}

	/**
	 * The JPEG callback runs inside takePicture, unlike Android's camera, which delivers it later;
	 * the raw callback is never called.
	 */
	@Implementation
	protected final void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(HostDevice.failShots ? null : shoot(), camera);
		}
	}

	private byte[] shoot() {
		Camera.Size size = camera.getParameters().getPictureSize();
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(getLastOpenedCameraId(), info);
		Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.GRAY);
		Bitmap scene = HostDevice.scene;
		if (scene != null) {
			// the sensor sees the upright scene turned back by its mounting angle
			boolean sideways = info.orientation % 180 != 0;
			float upW = sideways ? size.height : size.width;
			float upH = sideways ? size.width : size.height;
			Matrix matrix = new Matrix();
			matrix.setScale(upW / scene.getWidth(), upH / scene.getHeight());
			matrix.postTranslate(-upW / 2, -upH / 2);
			matrix.postRotate(-info.orientation);
			matrix.postTranslate(size.width / 2f, size.height / 2f);
			canvas.drawBitmap(scene, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		picture.recycle();
		return out.toByteArray();
	}
}

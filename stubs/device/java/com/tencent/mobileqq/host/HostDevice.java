/*
 * Stand-in for the device the host runs on, on Robolectric: mounted external storage with free
 * space, a back camera (id 0, flash on/off/auto) and a front camera (id 1), the media store, the
 * window system that creates an activity's surfaces and reports the activity on top.
 */
package com.tencent.mobileqq.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class HostDevice {
	static Bitmap scene;
	static boolean failShots;
	static boolean cameraBusy;
	private static HostMediaStore mediaStore;

	/** Storage mounted with about 1 GB free, and the two cameras. */
	public static void setUp() {
		cameraBusy = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, "on", "off", "auto");
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, "off");
		scene = null;
		failShots = false;
		if (mediaStore != null) {
			mediaStore.shutdown();
		}
		mediaStore = Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
	}

	/** The folder whose images the media store lists. */
	public static File pictures() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	/** What the gallery hands back for a picked image of the pictures folder. */
	public static Uri galleryUri(File image) {
		return mediaStore.uriOf(image);
	}

	private static void addCamera(int id, int facing, int orientation, String... flashModes) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
		Camera camera = Camera.open(id);
		Camera.Parameters parameters = camera.getParameters();
		((ShadowCamera.ShadowParameters) Shadow.extract(parameters)).setSupportedFlashModes(flashModes);
		camera.setParameters(parameters);
		camera.release();
	}

	/** What the cameras see from now on. */
	public static void setScene(Bitmap bitmap) {
		scene = bitmap;
	}

	/** Makes the cameras' shots fail (no picture data) from now on. */
	public static void setShotsFail(boolean fail) {
		failShots = fail;
	}

	/** Makes the cameras held by another app from now on. */
	public static void setCameraBusy(boolean busy) {
		cameraBusy = busy;
	}

	/** Leaves free space of the given number of 4 KB blocks on external storage. */
	public static void setFreeBlocks(int blocks) {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, blocks, blocks);
	}

	/** Creates the surfaces of the activity's surface views, as the window system does. */
	public static void createSurfaces(Activity activity) {
		for (SurfaceView view : surfaceViews(activity.getWindow().getDecorView(), new ArrayList<SurfaceView>())) {
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
			// Only surfaceCreated is called here; Android's window system follows it with
			// surfaceChanged, which never comes.
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
		}
	}

	private static ArrayList<SurfaceView> surfaceViews(View view, ArrayList<SurfaceView> found) {
		if (view instanceof SurfaceView) {
			found.add((SurfaceView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaceViews(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/** Reports the activity as the top of the running task. */
	public static void bringToFront(Activity activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		ShadowActivityManager am = Shadow.extract(activity.getSystemService(Context.ACTIVITY_SERVICE));
		am.setTasks(Collections.singletonList(task));
	}
}

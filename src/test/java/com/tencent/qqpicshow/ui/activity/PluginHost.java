package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.tencent.base.Global;
import com.tencent.mobileqq.host.HostDevice;
import com.tencent.qqpicshow.camera.CameraManager;
import com.tencent.qqpicshow.upload.UploadConfig;
import com.tencent.snslib.camera.device.DeviceAdapter;
import com.tencent.snslib.camera.device.PhoneProperty;
import com.tencent.snslib.connectivity.wns.LoginDelegate;
import com.tencent.upload.biz.UploadServer;
import com.tencent.upload.biz.UploadServiceImpl;
import com.tentcent.qqpicshow.demoji.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Does the host's part: copies the sample material pack to a fresh folder, sets up the device and
 * starts the plug-in's camera screen with the host's extras.
 */
final class PluginHost {
	static final String MATERIAL_ID = "1001";
	static final String UIN = "10001";

	final File pack;
	final File saveFolder;
	/** Whether the host hands in login data. */
	boolean loggedIn = true;

	/**
	 * copy only adds and replaces files. It never deletes a file that is already in pack.
	 */
	PluginHost() {
		File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		pack = new File(root, "material");
		saveFolder = new File(root, "qface");
		copy(Paths.get("stubs/material"), pack.toPath());
		HostDevice.setUp();
		newProcess();
	}

	/**
	 * The plug-in ends its process when its last screen closes, so each start of the host's finds
	 * the plug-in's singletons new; tests share one process and start them again here.
	 */
	private static void newProcess() {
		// activityCount goes back to 0 and the singletons to null, as in a new process, so no test
		// sees an earlier test's instances.
		reset(CameraActivity.class, "activityCount", 0);
		reset(CameraManager.class, "cameraManager", null);
		reset(DeviceAdapter.class, "deviceAdapter", null);
		reset(PhoneProperty.class, "phoneProperty", null);
		reset(com.tencent.snslib.Configuration.class, "sInstance", null);
		reset(Global.class, "sContext", null);
		reset(LoginDelegate.class, "ha3", new byte[0]);
		reset(LoginDelegate.class, "materiaID", "");
		reset(UploadConfig.class, "sInstance", null);
		reset(UploadServiceImpl.class, "sInstance", null);
		reset(UploadServer.class, "sInstance", null);
	}

	private static void reset(Class<?> owner, String field, Object value) {
		try {
			// getDeclaredField finds only fields the class itself declares. A wrong name throws
			// and fails the setup.
			Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void copy(Path from, Path to) {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path path : (Iterable<Path>) files::iterator) {
				// The walk yields from itself first, and its relative path is empty, so to is
				// created before anything below it. Folders always come before their files.
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					// REPLACE_EXISTING lets a new PluginHost overwrite the pack that an earlier
					// one copied.
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	Intent hostIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
		// Folder extras end in "/", and the adjust screen passes them on unchanged.
		intent.putExtra(ActivitysParam.RESOURCE_FILE_PATH, pack.getAbsolutePath() + "/");
		intent.putExtra(ActivitysParam.QFACE_SAVE_FOLDER, saveFolder.getAbsolutePath() + "/");
		intent.putExtra(ActivitysParam.RESOURCE_ID, MATERIAL_ID);
		// With loggedIn false only LOGINDATA_HA3 is left out; sid and uni are still given.
		if (loggedIn) {
			intent.putExtra(ActivitysParam.LOGINDATA_HA3, new byte[] {0x48, 0x41, 0x33, 0x01});
		}
		intent.putExtra(ActivitysParam.LOGINDATA_SID, "sid-" + UIN);
		intent.putExtra(ActivitysParam.LOGINDATA_UNI, UIN);
		return intent;
	}

	/** Starts the camera screen, lets the device create its surface and waits for the camera. */
	ActivityController<CameraActivity> startCamera() {
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
				hostIntent()).setup();
		final CameraActivity activity = controller.get();
		// The camera opens only once the surfaces exist. After that, 500 ms more of looper time
		// pass before the caller goes on.
		HostDevice.createSurfaces(activity);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return activity.cameraStatus == CameraActivity.CAMERA_OPENED;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return controller;
	}

	/** The one of the views that the screen shows. */
	static View shown(Activity activity, int... ids) {
		for (int id : ids) {
			View view = activity.findViewById(id);
			if (view.isShown()) {
				return view;
			}
		}
		throw new AssertionError("none of the views is shown");
	}

	static boolean anyShown(Activity activity, int... ids) {
		for (int id : ids) {
			if (activity.findViewById(id).isShown()) {
				return true;
			}
		}
		return false;
	}

	/** Waits for the screen to start the next one for a result, and takes its intent. */
	static ShadowActivity.IntentForResult nextScreen(final Activity activity) {
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// getNextStartedActivityForResult removes what it returns, so the value is kept in
				// next[0] on the poll that sees it.
				return (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null;
			}
		});
		return next[0];
	}

	/** The screen was behind the one it started, and comes back with that one's result. */
	static void comeBack(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult request,
			int resultCode, Intent data) {
		// Pause, result, resume: onActivityResult arrives while the screen is paused and before it
		// is in front again.
		controller.pause();
		shadowOf(controller.get()).receiveResult(request.intent, resultCode, data);
		controller.resume();
	}

	/** Takes a photo with the camera screen's shutter; gives the adjust screen's intent. */
	static ShadowActivity.IntentForResult shoot(CameraActivity camera) {
		shown(camera, R.id.btnShot, R.id.btnShot_short).performClick();
		return nextScreen(camera);
	}

	/** Shoots and starts the adjust screen as the camera screen asks, with its window in focus. */
	ActivityController<PhotoAdjustActivity> startAdjust(ActivityController<CameraActivity> camera) {
		return startAdjust(shoot(camera.get()));
	}

	ActivityController<PhotoAdjustActivity> startAdjust(ShadowActivity.IntentForResult request) {
		ActivityController<PhotoAdjustActivity> adjust = Robolectric.buildActivity(PhotoAdjustActivity.class,
				request.intent).create();
		// a screen that finishes in onCreate goes no further; one under a dialog gets no focus
		if (!adjust.get().isFinishing()) {
			adjust.start().postCreate(null).resume().visible();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog == null || !dialog.isShowing()) {
				adjust.windowFocusChanged(true);
			}
		}
		// 100 ms of looper time let posted work in onCreate and onResume run, such as toasts and
		// dialogs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return adjust;
	}

	/** A scene of three bands, red over green over blue. */
	static Bitmap bands() {
		Bitmap scene = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scene);
		Paint paint = new Paint();
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
		for (int i = 0; i < 3; i++) {
			paint.setColor(colors[i]);
			// Each band is 400 / 3 ≈ 133.3 px high. Float division makes the last band end exactly
			// at 400.
			canvas.drawRect(0, i * 400 / 3f, 300, (i + 1) * 400 / 3f, paint);
		}
		return scene;
	}

	/** Confirms the adjust screen and starts the making screen as the adjust screen asks. */
	static ShadowActivity.IntentForResult confirm(PhotoAdjustActivity adjust) {
		shown(adjust, R.id.rightbtn, R.id.rightbtn_short).performClick();
		return nextScreen(adjust);
	}

	static ActivityController<DynamicFaceActivity> startMaking(ShadowActivity.IntentForResult request) {
		return Robolectric.buildActivity(DynamicFaceActivity.class, request.intent).setup();
	}

	/** Shoots, confirms and waits until every emoticon is made. */
	ActivityController<DynamicFaceActivity> makeEmoticons() {
		final ActivityController<DynamicFaceActivity> making = startMaking(confirm(startAdjust(startCamera()).get()));
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// A visible save button is the sign that every emoticon is made.
				return making.get().mSaveBtn.getVisibility() == View.VISIBLE;
			}
		});
		return making;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier condition) {
		// The limit is in real time, because the condition may wait on other threads that looper
		// time alone does not move.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// the clock moves on so that the screens also lay out and draw
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the clock, so it can still pass in the round where
			// time runs out.
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// Sleeping gives the background threads real time to run between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

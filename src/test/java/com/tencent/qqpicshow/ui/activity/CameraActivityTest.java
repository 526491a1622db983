/*
 * Robolectric tests of the camera screen, run with the host camera shadow. Each test sets up a
 * plug-in launch through PluginHost, starts CameraActivity, and checks the dialogs, toasts, result
 * codes, preferences and intents the screen produces. Helpers write the pack's sc_conf.txt, read
 * the latest alert's message, make dated JPEGs in the device pictures folder and open the gallery
 * chooser. HostDevice switches device behaviour, such as a busy camera, failing shots or the scene
 * the camera sees.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mobileqq.host.HostDevice;
import com.tencent.mobileqq.host.ShadowHostCamera;
import com.tencent.snslib.camera.device.PhoneProperty;
import com.tentcent.qqpicshow.demoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostCamera.class)
public class CameraActivityTest {
	/**
	 * Overwrites the pack's sc_conf.txt with JSON whose version and quantity the tests vary:
	 * version 1 with quantity 4 gives the damaged-pack dialog, and version 2 with quantity 3 gives
	 * the version dialog.
	 */
	private static void writeConf(PluginHost host, int version, int quantity) throws IOException {
		try (FileWriter out = new FileWriter(new File(host.pack, "sc_conf.txt"))) {
			out.write("{\"name\":\"示例\",\"author\":\"demoji\",\"type\":1,\"version\":" + version
					+ ",\"quantity\":" + quantity + "}");
		}
	}

	/**
	 * Fails the test unless the latest alert dialog exists and is showing, then returns its
	 * message as text.
	 */
	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * Every exit path must finish the screen, set the given result code and return the pack's
	 * material id in the result intent.
	 */
	private static void assertEndedWith(Activity activity, int resultCode) {
		assertTrue(activity.isFinishing());
		assertEquals(resultCode, shadowOf(activity).getResultCode());
		assertEquals(PluginHost.MATERIAL_ID,
				shadowOf(activity).getResultIntent().getStringExtra(ActivitysParam.DMOTION_MARERIAL_ID));
	}

	@Test
	public void opensTheFrontCameraUnderTheMask() {
		// A plain start uses the front camera, shows the mask image and leaves the shutter and
		// gallery enabled.
		CameraActivity activity = new PluginHost().startCamera().get();
		assertTrue(activity.cameraManager.isFrontCamera());
		assertNotNull(((ImageView) activity.findViewById(R.id.dmotion_mask_img)).getDrawable());
		assertTrue(activity.btnShot.isEnabled());
		assertTrue(activity.ivGallery.isEnabled());
	}

	@Test
	public void aPackWhoseCountIsWrongShowsTheDamagedDialogAndEndsWith102() throws IOException {
		PluginHost host = new PluginHost();
		writeConf(host, 1, 4);
		CameraActivity activity = host.startCamera().get();
		assertEquals("表情素材包已损坏，请重新下载。", dialogMessage());
		// The click only queues the finish, so the main looper is idled before the result is
		// checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEndedWith(activity, ActivitysParam.ERR_RESOURCE);
	}

	@Test
	public void aNewerPackVersionShowsTheVersionDialog() throws IOException {
		PluginHost host = new PluginHost();
		writeConf(host, 2, 3);
		host.startCamera();
		assertEquals("当前版本不支持该素材，请更新手机QQ", dialogMessage());
	}

	@Test
	public void aCameraThatCannotOpenShowsTheTipAndTheExitDialog() {
		PluginHost host = new PluginHost();
		// Set before the screen is built so the camera open fails.
		HostDevice.setCameraBusy(true);
		final CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, host.hostIntent()).setup().get();
		HostDevice.createSurfaces(activity);
		// The test waits for the tip view to be present before reading its text.
		PluginHost.waitFor(() -> activity.findViewById(R.id.id_activity_center_tips) != null);
		assertEquals("打开相机失败",
				((TextView) activity.findViewById(R.id.id_activity_center_tips).findViewById(R.id.left_tips_text)).getText());
		assertEquals("相机出现异常，请退出后重试", dialogMessage());
		// Confirming the exit dialog finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeAndBackCancelWithTheMaterialId() {
		PluginHost host = new PluginHost();
		CameraActivity activity = host.startCamera().get();
		PluginHost.shown(activity, R.id.cancelShot, R.id.cancelShot_short).performClick();
		assertEndedWith(activity, Activity.RESULT_CANCELED);

		// A second start checks that the back key gives the same cancelled result as the close
		// button.
		activity = host.startCamera().get();
		activity.onBackPressed();
		assertEndedWith(activity, Activity.RESULT_CANCELED);
	}

	@Test
	public void theFirstStartStoresTheDeviceSettingsAndTheNextReadsThemBack() {
		PluginHost host = new PluginHost();
		ActivityController<CameraActivity> first = host.startCamera();
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("deviceConfig_Preference", Context.MODE_PRIVATE);
		// The first start writes the device settings, including the device type and the value 90
		// under previewOrientation23.
		assertTrue(prefs.getBoolean("deviceconfig_saved", false));
		assertEquals("demo_a", prefs.getString("devicetype", null));
		assertEquals("90", prefs.getString("previewOrientation23", null));
		first.pause().stop().destroy();

		// The first screen is torn down before the value is changed; commit writes it
		// synchronously, so the next start sees 180.
		prefs.edit().putString("previewOrientation23", "180").commit();
		host.startCamera();
		// Reading 180 rather than 90 shows the second start took the stored value.
		assertEquals(180, PhoneProperty.instance().getPreviewOrientation23());
	}

	@Test
	public void theExitBroadcastFinishesTheScreen() {
		CameraActivity activity = new PluginHost().startCamera().get();
		// The exit action arrives through the local broadcast manager, not a global broadcast.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new Intent("com.tencent.qqpicshow.exit"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storageGoingAwayShowsTheStorageAlert() {
		CameraActivity activity = new PluginHost().startCamera().get();
		HostDevice.bringToFront(activity);
		// Unmounting external storage shows the storage alert but leaves the screen open.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED,
				Uri.fromFile(Environment.getExternalStorageDirectory())));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你的手机存储空间不足，请清理后继续制作。", dialogMessage());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theShutterTakesATurnedPhotoToTheAdjustScreen() {
		PluginHost host = new PluginHost();
		// The scene set here makes the top of the shot red and the bottom blue, which the colour
		// checks rely on.
		HostDevice.setScene(PluginHost.bands());
		final CameraActivity activity = host.startCamera().get();
		Camera.Size picture = activity.cameraManager.getPictureSize();
		PluginHost.shown(activity, R.id.btnShot, R.id.btnShot_short).performClick();
		Intent adjust = PluginHost.nextScreen(activity).intent;

		assertEquals(PhotoAdjustActivity.class.getName(), adjust.getComponent().getClassName());
		assertTrue(adjust.getBooleanExtra(ActivitysParam.IS_FROM_CAMERA, false));
		assertTrue(adjust.getBooleanExtra(ActivitysParam.IS_FROM_FRONT, false));
		// Both folder paths are passed with a trailing separator.
		assertEquals(host.pack.getAbsolutePath() + "/", adjust.getStringExtra(ActivitysParam.RESOURCE_FILE_PATH));
		assertEquals(host.saveFolder.getAbsolutePath() + "/", adjust.getStringExtra(ActivitysParam.QFACE_SAVE_FOLDER));
		Bitmap photo = BitmapFactory.decodeFile(adjust.getStringExtra(ActivitysParam.SOURCE_PHOTO_PATH));
		// The saved photo is turned a quarter: a 640 x 480 picture size gives a 480 x 640 photo.
		assertEquals(picture.height, photo.getWidth());
		assertEquals(picture.width, photo.getHeight());
		// Red near the top and blue near the bottom show which way the photo was turned.
		assertTrue(Color.red(photo.getPixel(photo.getWidth() / 2, 5)) > 200);
		assertTrue(Color.blue(photo.getPixel(photo.getWidth() / 2, photo.getHeight() - 5)) > 200);
	}

	@Test
	public void aShotWithoutPictureShowsTheFailureToastAndStartsNothing() {
		final CameraActivity activity = new PluginHost().startCamera().get();
		// Shots fail only after the screen is running, so the camera itself still opens.
		HostDevice.setShotsFail(true);
		PluginHost.shown(activity, R.id.btnShot, R.id.btnShot_short).performClick();
		PluginHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("拍照失败，请重试", ShadowToast.getTextOfLatestToast());
		// A failed shot starts no adjust screen.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void theSwitchOpensTheBackCameraWhoseFlashCyclesOnOffAuto() {
		final CameraActivity activity = new PluginHost().startCamera().get();
		// No flash control is shown while the front camera is in use.
		assertFalse(PluginHost.anyShown(activity, R.id.loCameraFlash, R.id.loCameraFlash_short));
		View switchButton = PluginHost.shown(activity, R.id.loCameraSwitch, R.id.loCameraSwitch_short);
		switchButton.performClick();
		PluginHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !activity.cameraManager.isFrontCamera() && activity.cameraStatus == CameraActivity.CAMERA_OPENED;
			}
		});
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// The switch button stays disabled after a switch and is enabled again once 3 seconds of
		// main-looper time pass.
		assertFalse(switchButton.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(switchButton.isEnabled());

		View flash = PluginHost.shown(activity, R.id.loCameraFlash, R.id.loCameraFlash_short);
		ImageView icon = (ImageView) ((ViewGroup) flash).getChildAt(0);
		// The flash starts off; each click gives the next mode, off, auto, on, off, auto, and the
		// icon follows the same order.
		String[] modes = {"auto", "on", "off", "auto"};
		int[] icons = {R.drawable.qvip_emoji_camera_flash_a, R.drawable.qvip_emoji_camera_flash_y,
				R.drawable.qvip_emoji_camera_flash_n, R.drawable.qvip_emoji_camera_flash_a};
		assertEquals("off", activity.cameraManager.getFlashMode());
		for (int i = 0; i < modes.length; i++) {
			flash.performClick();
			assertEquals(modes[i], activity.cameraManager.getFlashMode());
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// The content description matches the final mode, auto.
		assertEquals("闪光灯自动，切换闪光灯模式", flash.getContentDescription());
	}

	/**
	 * Writes a solid-colour JPEG at quality 95 into the pictures folder; the modified time sets
	 * which picture counts as newest.
	 */
	private static File picture(String name, int width, int height, int color, long modified) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(HostDevice.pictures(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		file.setLastModified(modified);
		return file;
	}

	private static ShadowActivity.IntentForResult openGallery(CameraActivity activity) {
		PluginHost.shown(activity, R.id.ivGallery, R.id.ivGallery_short).performClick();
		ShadowActivity.IntentForResult chooser = PluginHost.nextScreen(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		return chooser;
	}

	@Test
	public void aPhotoPickedFromTheGalleryGoesToTheAdjustScreen() throws IOException {
		PluginHost host = new PluginHost();
		File photo = picture("face.jpg", 300, 400, Color.YELLOW, 1000000L);
		ActivityController<CameraActivity> camera = host.startCamera();
		CameraActivity activity = camera.get();
		// Answers the chooser with RESULT_OK and the picked photo's content Uri.
		PluginHost.comeBack(camera, openGallery(activity), Activity.RESULT_OK,
				new Intent().setData(HostDevice.galleryUri(photo)));

		Intent adjust = PluginHost.nextScreen(activity).intent;
		assertEquals(PhotoAdjustActivity.class.getName(), adjust.getComponent().getClassName());
		assertEquals(photo.getAbsolutePath(), adjust.getStringExtra(ActivitysParam.SOURCE_PHOTO_PATH));
		// The default is true, so the check fails if the extra is missing.
		assertFalse(adjust.getBooleanExtra(ActivitysParam.IS_FROM_CAMERA, true));
	}

	@Test
	public void theGalleryButtonShowsTheNewestImageCutSquareOrItsOwnPicture() throws IOException {
		CameraActivity activity = new PluginHost().startCamera().get();
		View gallery = PluginHost.shown(activity, R.id.ivGallery, R.id.ivGallery_short);
		// With no pictures on the device the button keeps its default gallery drawable.
		assertEquals(R.drawable.qvip_emoji_gallery, shadowOf(gallery.getBackground()).getCreatedFromResId());

		// new.jpg, red and 200 x 100, is newer than old.jpg, blue and square, so the button must
		// show new.jpg.
		picture("old.jpg", 120, 120, Color.BLUE, 1000000L);
		picture("new.jpg", 200, 100, Color.RED, 2000000L);
		activity = new PluginHost().startCamera().get();
		Bitmap shown = ((BitmapDrawable) PluginHost.shown(activity, R.id.ivGallery, R.id.ivGallery_short)
				.getBackground()).getBitmap();
		// The wide image is cut square at its shorter side: 200 x 100 gives 100 x 100.
		assertEquals(100, shown.getWidth());
		assertEquals(100, shown.getHeight());
		assertTrue(Color.red(shown.getPixel(50, 50)) > 200);
		assertTrue(Color.blue(shown.getPixel(50, 50)) < 40);
	}

	@Test
	public void aPickWithoutImageOrOfARemovedImageOrAFailedPickShowsItsToast() throws IOException {
		ActivityController<CameraActivity> camera = new PluginHost().startCamera();
		CameraActivity activity = camera.get();
		View gallery = PluginHost.shown(activity, R.id.ivGallery, R.id.ivGallery_short);
		// The picture is deleted after its Uri is made, so the pick points at a removed file.
		File gone = picture("gone.jpg", 120, 120, Color.GREEN, 1000000L);
		Uri picked = HostDevice.galleryUri(gone);
		assertTrue(gone.delete());
		PluginHost.comeBack(camera, openGallery(activity), Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("照片不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());

		// RESULT_OK with no data shows the same missing-photo toast, and the gallery button is
		// enabled again.
		PluginHost.comeBack(camera, openGallery(activity), Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("照片不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(gallery.isEnabled());

		// Any result other than OK gives the pick-failure toast, and no adjust screen is started.
		PluginHost.comeBack(camera, openGallery(activity), Activity.RESULT_FIRST_USER, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("选取照片失败", ShadowToast.getTextOfLatestToast());
		assertTrue(gallery.isEnabled());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}

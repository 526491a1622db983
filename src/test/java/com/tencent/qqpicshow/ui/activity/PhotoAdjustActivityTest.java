/*
 * Robolectric tests of the photo-adjust screen reached from the camera screen through PluginHost.
 * One test places a red-green-blue banded scene, drags it with a synthesised gesture, confirms,
 * and checks the intent for DynamicFaceActivity and the 120 x 160 face picture cut into
 * maskimg.jpg. Others pause the screen while OK is saving, press retake and feed the camera screen
 * its result, give a source path that is not an image, and delete youtu_mask.png to reach the
 * damaged-pack dialog.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mobileqq.host.HostDevice;
import com.tencent.mobileqq.host.ShadowHostCamera;
import com.tentcent.qqpicshow.demoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostCamera.class)
public class PhotoAdjustActivityTest {
	/**
	 * Sends down, two moves and up at the view's centre over 150 ms, moving by dy in two equal
	 * steps, then idles the main looper so work posted by the touch handling runs before the
	 * caller checks anything.
	 */
	private static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void okCutsThePlacedPhotoUnderTheMaskToTheFacePicture() {
		PluginHost host = new PluginHost();
		HostDevice.setScene(PluginHost.bands());
		PhotoAdjustActivity adjust = host.startAdjust(host.startCamera()).get();
		View photo = adjust.findViewById(R.id.photo_adjust_view);
		assertEquals(View.VISIBLE, photo.getVisibility());
		// A negative dy drags the photo up by a third of the background's height, so the bottom
		// blue band of the scene moves to the middle of the face.
		drag(photo, -adjust.mDressBgImageView.getBgHeight() / 3);

		PluginHost.shown(adjust, R.id.rightbtn, R.id.rightbtn_short).performClick();
		Intent dynamic = PluginHost.nextScreen(adjust).intent;
		assertEquals(DynamicFaceActivity.class.getName(), dynamic.getComponent().getClassName());
		File face = new File(host.pack, "maskimg.jpg");
		// The paths carry the trailing slash PluginHost.hostIntent adds, so the folders pass
		// unchanged from screen to screen.
		assertEquals(face.getAbsolutePath(), dynamic.getStringExtra(ActivitysParam.ADAJUST_PHOTO_PATH));
		assertEquals(host.pack.getAbsolutePath() + "/", dynamic.getStringExtra(ActivitysParam.RESOURCE_FILE_PATH));
		assertEquals(host.saveFolder.getAbsolutePath() + "/", dynamic.getStringExtra(ActivitysParam.QFACE_SAVE_FOLDER));
		Bitmap cut = BitmapFactory.decodeFile(face.getAbsolutePath());
		assertEquals(120, cut.getWidth());
		assertEquals(160, cut.getHeight());
		int centre = cut.getPixel(60, 80);
		// The cut's centre pixel must be strongly blue, which only holds if the drag moved the
		// photo.
		assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 60 && Color.green(centre) < 60);
	}

	@Test
	public void leavingTheScreenRightAfterOkFailsTheSaveAndOkWorksOnReturn() {
		PluginHost host = new PluginHost();
		ActivityController<PhotoAdjustActivity> controller = host.startAdjust(host.startCamera());
		PhotoAdjustActivity adjust = controller.get();
		final View ok = PluginHost.shown(adjust, R.id.rightbtn, R.id.rightbtn_short);
		// the screen goes to the background before the save thread gets to the photo
		synchronized (adjust) {
			ok.performClick();
			controller.pause();
		}
		// The button is enabled again when the failed save is over, which is the signal to check
		// that nothing was started or written.
		PluginHost.waitFor(() -> ok.isEnabled());
		assertNull(shadowOf(adjust).getNextStartedActivityForResult());
		assertFalse(new File(host.pack, "maskimg.jpg").exists());
		assertEquals("保存失败，请稍后再试", ((TextView) adjust.findViewById(R.id.id_activity_top_tips)
				.findViewById(R.id.left_tips_text)).getText().toString());

		// After resume the same OK button must start DynamicFaceActivity and write maskimg.jpg.
		controller.resume();
		assertEquals(DynamicFaceActivity.class.getName(), PluginHost.confirm(adjust).intent.getComponent().getClassName());
		assertTrue(new File(host.pack, "maskimg.jpg").exists());
	}

	@Test
	public void retakeEndsWith100AndTheCameraStaysOpen() {
		PluginHost host = new PluginHost();
		ActivityController<CameraActivity> camera = host.startCamera();
		ShadowActivity.IntentForResult shot = PluginHost.shoot(camera.get());
		PhotoAdjustActivity adjust = host.startAdjust(shot).get();
		// PluginHost.shown takes whichever of the two retake buttons the layout shows.
		View retake = PluginHost.shown(adjust, R.id.leftbtn, R.id.leftbtn_short);
		assertEquals("重拍", ((android.widget.TextView) retake).getText().toString());
		retake.performClick();
		assertTrue(adjust.isFinishing());
		assertEquals(ActivitysParam.BACK_TO_CAMERA, shadowOf(adjust).getResultCode());

		// The camera screen gets BACK_TO_CAMERA back as a result and must not finish in response.
		PluginHost.comeBack(camera, shot, ActivitysParam.BACK_TO_CAMERA, null);
		assertFalse(camera.get().isFinishing());
	}

	@Test
	public void aSourceThatIsNotAnImageShowsTheToastAndEndsWith100() throws IOException {
		PluginHost host = new PluginHost();
		ShadowActivity.IntentForResult shot = PluginHost.shoot(host.startCamera().get());
		File text = new File(host.pack, "sc_conf.txt");
		// The source path is pointed at a text file from the pack, so decoding the photo fails.
		shot.intent.putExtra(ActivitysParam.SOURCE_PHOTO_PATH, text.getAbsolutePath());
		Activity adjust = host.startAdjust(shot).get();
		// The toast can be posted, so the looper runs once more before it is read; exactly one
		// toast must appear.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("不支持该类型文件", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(adjust.isFinishing());
		assertEquals(ActivitysParam.BACK_TO_CAMERA, shadowOf(adjust).getResultCode());
	}

	@Test
	public void aPackWithoutTheFacePlateShowsTheDamagedDialog() {
		PluginHost host = new PluginHost();
		ShadowActivity.IntentForResult shot = PluginHost.shoot(host.startCamera().get());
		// The face plate is removed after shooting, so the camera screen is unaffected and only
		// the adjust screen sees it missing.
		assertTrue(new File(host.pack, "youtu_mask.png").delete());
		host.startAdjust(shot);
		// No waiting is needed: startAdjust has already idled the looper for 100 ms, and because a
		// dialog shows it skipped giving the window focus.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("表情素材包已损坏，请重新下载。", shadowOf(dialog).getMessage().toString());
	}
}

/*
 * Runs the emoticon-making plug-in under Robolectric, with the camera shadowed by
 * ShadowHostCamera, and checks what pressing save leads to. In the full run the camera, adjust and
 * making screens start in turn, and the making screen's result intent is handed back through the
 * adjust and camera screens. The other tests cover a save that stops: low storage, no login,
 * server errors, a blocked save folder, and the back-press dialog. Each test builds its own
 * PluginHost, and the two helpers poll through PluginHost.waitFor instead of asserting right after
 * a click.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.mobileqq.host.HostDevice;
import com.tencent.mobileqq.host.ShadowHostCamera;
import com.tencent.upload.biz.UploadServer;
import com.tentcent.qqpicshow.demoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostCamera.class)
public class SaveTest {
	private static void waitForEnd(final Activity activity) {
		// Polls until the activity reports isFinishing, which is how a successful save shows up in
		// the tests below.
		PluginHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return activity.isFinishing();
			}
		});
	}

	/** Saves, and waits for the tip the screen shows when the save fails. */
	private static String failedSaveTip(final DynamicFaceActivity activity) {
		activity.mSaveBtn.performClick();
		// The save button turning enabled again is taken as the sign that the failed attempt has
		// ended and the tip is in place.
		PluginHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return activity.mSaveBtn.isEnabled();
			}
		});
		// A failed save must leave the making screen open so the user can try again.
		assertFalse(activity.isFinishing());
		return ((TextView) activity.findViewById(R.id.id_activity_free_tips).findViewById(R.id.tips_text))
				.getText().toString();
	}

	/**
	 * Shoots a picture, confirms it on the adjust screen, saves on the making screen, then feeds
	 * each screen's result to the one before it, as the host would see it.
	 */
	@Test
	public void saveWritesThePackAndTheHostGetsItThroughEveryScreen() throws Exception {
		PluginHost host = new PluginHost();
		ActivityController<CameraActivity> camera = host.startCamera();
		ShadowActivity.IntentForResult shot = PluginHost.shoot(camera.get());
		ActivityController<PhotoAdjustActivity> adjust = host.startAdjust(shot);
		ShadowActivity.IntentForResult confirmed = PluginHost.confirm(adjust.get());
		DynamicFaceActivity making = PluginHost.startMaking(confirmed).get();
		PluginHost.waitFor(() -> making.mSaveBtn.isShown());
		making.mSaveBtn.performClick();
		waitForEnd(making);

		assertEquals(Activity.RESULT_OK, shadowOf(making).getResultCode());
		// The making screen's result answers the adjust screen's request; the adjust screen must
		// then finish, and its own result is passed on to the camera screen.
		PluginHost.comeBack(adjust, confirmed, Activity.RESULT_OK, shadowOf(making).getResultIntent());
		assertTrue(adjust.get().isFinishing());
		PluginHost.comeBack(camera, shot, shadowOf(adjust.get()).getResultCode(), shadowOf(adjust.get()).getResultIntent());
		assertTrue(camera.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera.get()).getResultCode());

		Intent result = shadowOf(camera.get()).getResultIntent();
		// MD5 of the pack's mask image as 32 lowercase hex digits; signum 1 makes the digest bytes
		// unsigned, and %032x keeps leading zeros, so a digest starting 0x0a gives "0a…".
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
				.digest(Files.readAllBytes(new File(host.pack, "maskimg.jpg").toPath()))));
		assertEquals("demoji", result.getStringExtra(ActivitysParam.DMOTION_AUTHOR));
		assertEquals(1, result.getIntExtra(ActivitysParam.DMOTION_TYPE, 0));
		assertEquals("示例表情", result.getStringExtra(ActivitysParam.DMOTION_NAME));
		assertEquals(PluginHost.MATERIAL_ID, result.getStringExtra(ActivitysParam.DMOTION_MARERIAL_ID));
		assertEquals("1", result.getStringExtra(ActivitysParam.DMOTION_PACK_ID));
		assertEquals(md5, result.getStringExtra(ActivitysParam.DMOTION_MD5));
		assertEquals(3, result.getIntExtra(ActivitysParam.DMOTION_SIZE, 0));
		// Three emoticons, with ids that are their indexes padded to 16 digits.
		assertEquals(Arrays.asList("0000000000000000", "0000000000000001", "0000000000000002"),
				result.getStringArrayListExtra(ActivitysParam.DMOTION_EXPRESSION_ID));
		assertEquals(Arrays.asList("你好", "加油", "再见"), result.getStringArrayListExtra(ActivitysParam.DMOTION_PLACEHOLDER));

		// The files land in a folder named after the pack id "1".
		File saved = new File(host.saveFolder, "1");
		for (int i = 0; i < 3; i++) {
			// Fifteen zeros plus a single digit gives a 16-digit id only while i stays below 10,
			// which holds for these three.
			String id = "000000000000000" + i;
			assertArrayEquals(Files.readAllBytes(new File(host.pack, "tmpgif/gif" + i + ".gif").toPath()),
					Files.readAllBytes(new File(saved, id + ".gif").toPath()));
			assertEquals(96, BitmapFactory.decodeFile(new File(saved, id + "_thu.png").getPath()).getWidth());
		}
		assertArrayEquals(Files.readAllBytes(new File(host.pack, "60x60_gray.png").toPath()),
				Files.readAllBytes(new File(saved, "gray.png").toPath()));
		assertArrayEquals(Files.readAllBytes(new File(host.pack, "60x60_color.png").toPath()),
				Files.readAllBytes(new File(saved, "color.png").toPath()));
		// The list icon must be byte for byte the thumbnail of the first emoticon.
		assertArrayEquals(Files.readAllBytes(new File(saved, "0000000000000000_thu.png").toPath()),
				Files.readAllBytes(new File(saved, "list.png").toPath()));
	}

	@Test
	public void tooLittleStorageStopsTheSaveWithTheStorageAlert() {
		DynamicFaceActivity making = new PluginHost().makeEmoticons().get();
		// 100 blocks of 4 KB leave about 400 KB free, which the save must refuse.
		HostDevice.setFreeBlocks(100);
		making.mSaveBtn.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("你的手机存储空间不足，请清理后继续制作。", shadowOf(dialog).getMessage().toString());
		// The button stays enabled so the save can be retried after space is freed.
		assertTrue(making.mSaveBtn.isEnabled());
	}

	@Test
	public void withoutLoginTheSaveFailsWithTheNetworkTip() {
		PluginHost host = new PluginHost();
		host.loggedIn = false;
		assertEquals("保存失败，请检查网络状况", failedSaveTip(host.makeEmoticons().get()));
	}

	@Test
	public void serverErrorsEndInTheNetworkTipOrTheLimitTip() {
		PluginHost host = new PluginHost();
		// Points the upload server's storage at a plain file of the pack rather than a folder; the
		// test expects this to end in the network tip.
		UploadServer.getInstance().setStorageDir(new File(host.pack, "sc_conf.txt"));
		assertEquals("保存失败，请检查网络状况", failedSaveTip(host.makeEmoticons().get()));

		host = new PluginHost();
		// A pack limit of 0 must give the limit tip, not the network one.
		UploadServer.getInstance().setPackLimit(0);
		assertEquals("保存失败，到达制作上限", failedSaveTip(host.makeEmoticons().get()));
	}

	@Test
	public void aSaveTriedAgainAfterAFailedOneSendsOneIdPerEmoticon() throws Exception {
		PluginHost host = new PluginHost();
		DynamicFaceActivity making = host.makeEmoticons().get();
		// A plain file where the pack folder "1" would go makes the first save fail with the retry
		// tip.
		File blocker = new File(host.saveFolder, "1");
		blocker.getParentFile().mkdirs();
		assertTrue(blocker.createNewFile());
		assertEquals("保存失败，请稍后再试", failedSaveTip(making));

		// The retry must report as many ids as DMOTION_SIZE, so ids from the failed attempt must
		// not be counted again.
		making.mSaveBtn.performClick();
		waitForEnd(making);
		Intent result = shadowOf(making).getResultIntent();
		assertEquals(result.getIntExtra(ActivitysParam.DMOTION_SIZE, 0),
				result.getStringArrayListExtra(ActivitysParam.DMOTION_EXPRESSION_ID).size());
	}

	@Test
	public void backAsksFirstAndASaveDoneMeanwhileIsSentWhenTheDialogCloses() {
		DynamicFaceActivity making = new PluginHost().makeEmoticons().get();
		// Back with no save under way asks first; the negative button leaves with RESULT_CANCELED.
		making.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work posted to the main looper, which the finish depends on here.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(making.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(making).getResultCode());

		final DynamicFaceActivity saving = new PluginHost().makeEmoticons().get();
		saving.mSaveBtn.performClick();
		saving.onBackPressed();
		// While the dialog is up, the save that finishes is held, with isNeedSend set, and the
		// screen stays open; the neutral button then sends it with RESULT_OK.
		PluginHost.waitFor(() -> saving.isNeedSend);
		assertFalse(saving.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(saving.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(saving).getResultCode());
	}
}

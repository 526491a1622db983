/*
 * Robolectric tests of the emoticon-making screen, each started through PluginHost, which shoots,
 * confirms the adjust screen and waits until the save button shows. The first test decodes the
 * GIFs written under the pack's tmpgif folder and compares sampled pixels with BACKGROUNDS and
 * with the centre of the face picture maskimg.jpg. Later tests tap grid cells to play a GIF,
 * overwrite a GIF so it cannot be read, step the tip animations frame by frame with frames, and
 * remove pack files to reach the damaged-pack dialog and the per-emoticon failure path.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.tencent.mobileqq.host.ShadowHostCamera;
import com.tencent.qqpicshow.ui.view.GifAnimationDrawable;
import com.tencent.qqpicshow.ui.view.GifShowView;
import com.tencent.qqpicshow.util.GifDecoder;
import com.tentcent.qqpicshow.demoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * ShadowHostCamera stands in for the camera, so PluginHost.startCamera can wait for CAMERA_OPENED
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostCamera.class)
public class DynamicFaceActivityTest {
	/** Colour of each emoticon's layerA image, frame by frame, as the sample pack gives them (white: none). */
	private static final int[][] BACKGROUNDS = {
			{Color.rgb(229, 57, 53), Color.rgb(251, 140, 0)},
			{Color.rgb(30, 136, 229), Color.WHITE, Color.WHITE},
			{Color.rgb(67, 160, 71), Color.rgb(67, 160, 71)}};

	/**
	 * Each RGB channel must differ by less than 24 and alpha is ignored, so a red of 229 against
	 * 210 (difference 19) still counts as near.
	 */
	private static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) < 24
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 24
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
	}

	private static GifShowView cell(DynamicFaceActivity activity, int index) {
		// The tests read emoticon i from grid child i + 2, so emoticon 0 is child 2 and the second
		// emoticon is child 3.
		return (GifShowView) ((GridView) activity.findViewById(R.id.id_grid_view)).getChildAt(index + 2);
	}

	private static GifDecoder decode(File gif) {
		GifDecoder decoder = new GifDecoder();
		// read must return 0 before any frame is taken, so a file that cannot be decoded fails
		// here rather than in the frame checks.
		assertEquals(0, decoder.read(gif));
		return decoder;
	}

	@Test
	public void eachEmoticonBecomesAGifOfItsLayersAndTheGridShowsThem() {
		PluginHost host = new PluginHost();
		DynamicFaceActivity activity = host.makeEmoticons().get();
		Bitmap face = BitmapFactory.decodeFile(new File(host.pack, "maskimg.jpg").getAbsolutePath());
		for (int i = 0; i < BACKGROUNDS.length; i++) {
			GifDecoder gif = decode(new File(host.pack, "tmpgif/gif" + i + ".gif"));
			// Each GIF must have as many frames as its BACKGROUNDS row, e.g. gif1.gif has 3.
			assertEquals(BACKGROUNDS[i].length, gif.getFrameCount());
			for (int f = 0; f < gif.getFrameCount(); f++) {
				Bitmap frame = gif.getFrame(f);
				// Three pixels in from the right edge at mid height, the layerA colour of that
				// frame shows, white where the sample pack gives none.
				assertTrue(near(BACKGROUNDS[i][f], frame.getPixel(frame.getWidth() - 3, frame.getHeight() / 2)));
				// The middle of every frame must match the middle of the 120 x 160 face picture,
				// pixel (60, 80).
				assertTrue(near(face.getPixel(60, 80), frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));
			}
			Drawable shown = cell(activity, i).getDrawable();
			assertNotNull(shown);
			// Emoticon 0's cell is only required to have a drawable; for the others the still
			// picture must be the first frame's colour.
			if (i > 0) {
				Bitmap first = ((BitmapDrawable) shown).getBitmap();
				assertTrue(near(BACKGROUNDS[i][0], first.getPixel(first.getWidth() - 3, first.getHeight() / 2)));
			}
		}
		// By the time makeEmoticons returns, the progress bar is gone and saving is allowed.
		assertEquals(View.GONE, activity.findViewById(R.id.dmotion_progressBar).getVisibility());
		assertTrue(activity.mSaveBtn.isEnabled());
	}

	@Test
	public void aTappedCellPlaysItsGifAndTheGuideShowsOncePerUser() {
		PluginHost host = new PluginHost();
		final DynamicFaceActivity activity = host.makeEmoticons().get();
		View guide = activity.findViewById(R.id.id_activity_free_tips);
		assertNotNull(guide);
		assertEquals(View.VISIBLE, guide.getVisibility());

		// Playback starts on the looper, not inside performClick, so the drawable is polled until
		// it becomes a GifAnimationDrawable.
		cell(activity, 1).performClick();
		PluginHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return cell(activity, 1).getDrawable() instanceof GifAnimationDrawable;
			}
		});
		GifAnimationDrawable playing = (GifAnimationDrawable) cell(activity, 1).getDrawable();
		assertTrue(playing.isRunning());
		// Three frames, the length of BACKGROUNDS[1].
		assertEquals(3, playing.getNumberOfFrames());
		// Only the tapped cell plays; its neighbour keeps a still BitmapDrawable.
		assertTrue(cell(activity, 0).getDrawable() instanceof BitmapDrawable);

		// A second PluginHost copies the pack again and resets the plug-in's statics, yet the
		// guide view is then absent, so whatever marks it as seen outlives that reset.
		DynamicFaceActivity again = new PluginHost().makeEmoticons().get();
		assertNull(again.findViewById(R.id.id_activity_free_tips));
	}

	@Test
	public void aGifThatCannotBeReadKeepsItsStillPictureAndPlaysOnceItCan() throws Exception {
		PluginHost host = new PluginHost();
		final DynamicFaceActivity activity = host.makeEmoticons().get();
		Path gif = new File(host.pack, "tmpgif/gif1.gif").toPath();
		byte[] bytes = Files.readAllBytes(gif);
		// The file is replaced with text after making, so only playback meets the unreadable GIF;
		// the original bytes are kept for the second half.
		Files.write(gif, "not a gif".getBytes());
		cell(activity, 1).performClick();
		// 25 steps of 20 ms move the looper clock and real time by about 500 ms each, giving any
		// background decode time to run before the check.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(cell(activity, 1).getDrawable() instanceof BitmapDrawable);

		// With the bytes restored, cell 0 and then cell 1 are tapped, and cell 1 must now play all
		// 3 frames.
		Files.write(gif, bytes);
		cell(activity, 0).performClick();
		cell(activity, 1).performClick();
		PluginHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return cell(activity, 1).getDrawable() instanceof GifAnimationDrawable;
			}
		});
		assertEquals(3, ((GifAnimationDrawable) cell(activity, 1).getDrawable()).getNumberOfFrames());
	}

	/** Runs the screen frame by frame for that long, as a device draws a fading tip. */
	private static void frames(long millis) {
		// While the choreographer is paused, frame callbacks run only as the looper clock is moved
		// on, one frame delay per step; with a 16 ms delay, 3250 ms takes 204 steps.
		ShadowChoreographer.setPaused(true);
		for (long t = 0; t < millis; t += ShadowChoreographer.getFrameDelay().toMillis()) {
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		}
	}

	@Test
	public void aTipShownWhileAnotherFadesStaysAndTheFadingOneGoes() {
		DynamicFaceActivity activity = new PluginHost().makeEmoticons().get();
		// Both tips go through the same top view, id_activity_free_tips.
		activity.mCenterTips.showClickTips("单击表情可预览动态效果。", 10, 0);
		View top = activity.findViewById(R.id.id_activity_free_tips);
		// a tip starts to fade after 3 s, over 0.5 s
		frames(3250);
		// At 3250 ms the first tip is 250 ms into its fade; 400 ms later that fade would be over
		// at 3650 ms, but the new tip keeps the view visible.
		activity.mCenterTips.showClickTips("保存失败，请检查网络状况", 10, 0);
		frames(400);
		assertEquals(View.VISIBLE, top.getVisibility());

		// 400 + 2750 puts the second tip 3150 ms in, 150 ms into its own fade; a fail message then
		// shows in the centre tips, and 400 ms on, the top view is gone.
		frames(2750);
		activity.mCenterTips.showFail("保存失败，请稍后再试");
		frames(400);
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.id_activity_center_tips).getVisibility());
	}

	@Test
	public void aPackWithoutPosShowsTheDamagedDialog() {
		PluginHost host = new PluginHost();
		// pos.txt is removed after the adjust screen is confirmed and before the making screen
		// starts, so only the making screen finds it missing.
		ShadowActivity.IntentForResult request = PluginHost.confirm(host.startAdjust(host.startCamera()).get());
		assertTrue(new File(host.pack, "pos.txt").delete());
		PluginHost.startMaking(request);
		PluginHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("表情素材包已损坏，请重新下载。", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void anEmoticonWhoseLayerCannotBeReadShowsItsFailCellAndToast() {
		PluginHost host = new PluginHost();
		// The layer is deleted before making, so one emoticon fails while the rest are still made.
		assertTrue(new File(host.pack, "02_cheer/ball.png").delete());
		DynamicFaceActivity activity = host.makeEmoticons().get();
		// The toast counts from 1, so emoticon 2 is index 1, whose cell gets the load-fail
		// drawable and whose gif1.gif is never written, while gif2.gif still is.
		assertTrue(ShadowToast.showedToast("表情2配置文件出错了>_<"));
		assertEquals(R.drawable.qvip_emoji_qvip_emoji_bg_load_fail,
				shadowOf(cell(activity, 1).getDrawable()).getCreatedFromResId());
		assertFalse(new File(host.pack, "tmpgif/gif1.gif").exists());
		assertTrue(new File(host.pack, "tmpgif/gif2.gif").exists());
	}
}

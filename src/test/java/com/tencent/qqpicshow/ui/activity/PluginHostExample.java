/*
 * A JUnit test that only prints and draws: it uses PluginHost to start the camera screen on the
 * sample pack with a red-green-blue banded scene, then prints the shown view tree and writes a PNG
 * of the screen. With the system property plugin.screens=all it continues through shooting,
 * adjusting, making and playing an emoticon, saving, and passing each screen's result back to the
 * one that started it, then prints the camera screen's result extras and the saved files. It
 * asserts nothing beyond what the PluginHost waits require.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mobileqq.host.HostDevice;
import com.tencent.mobileqq.host.ShadowHostCamera;
import com.tencent.qqpicshow.ui.view.GifAnimationDrawable;
import com.tentcent.qqpicshow.demoji.R;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * The host's part, run only when asked: mvn test -Dtest=PluginHostExample. It starts the
 * plug-in's camera screen on the sample material pack, prints what the screen shows and writes a
 * picture of it to target/plugin-camera.png. With -Dplugin.screens=all it goes on as a user would:
 * takes a photo, confirms it, waits for the emoticons, plays the second one, saves the pack and
 * prints what the host gets back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostCamera.class, qualifiers = "w360dp-h640dp-xhdpi")
public class PluginHostExample {
	/**
	 * The screen size and density are fixed by the qualifiers so the printed layout and the PNGs
	 * come out the same each run.
	 */
	@Test
	public void startThePlugin() throws IOException {
		PluginHost host = new PluginHost();
		System.out.println("material pack: " + host.pack);
		HostDevice.setScene(PluginHost.bands());
		ActivityController<CameraActivity> camera = host.startCamera();
		show(camera.get(), "camera");
		// Without plugin.screens=all only the camera screen is shown.
		if (!"all".equals(System.getProperty("plugin.screens"))) {
			return;
		}
		ShadowActivity.IntentForResult shot = PluginHost.shoot(camera.get());
		ActivityController<PhotoAdjustActivity> adjust = host.startAdjust(shot);
		show(adjust.get(), "adjust");
		ShadowActivity.IntentForResult confirmed = PluginHost.confirm(adjust.get());
		final DynamicFaceActivity making = PluginHost.startMaking(confirmed).get();
		PluginHost.waitFor(() -> making.mSaveBtn.isShown());
		((GridView) making.findViewById(R.id.id_grid_view)).getChildAt(3).performClick();
		// Child 3 is the second emoticon, since the grid's emoticon cells start at child 2.
		PluginHost.waitFor(() -> ((ImageView) ((GridView) making.findViewById(R.id.id_grid_view)).getChildAt(3))
				.getDrawable() instanceof GifAnimationDrawable);
		show(making, "emoticons");
		making.mSaveBtn.performClick();
		// Saving ends the making screen; waiting for isFinishing means its result code and intent
		// are set.
		PluginHost.waitFor(() -> making.isFinishing());
		// Results travel back in order: the making screen's to the adjust screen, then the adjust
		// screen's to the camera screen, whose own result is what the host would receive.
		PluginHost.comeBack(adjust, confirmed, shadowOf(making).getResultCode(), shadowOf(making).getResultIntent());
		PluginHost.comeBack(camera, shot, shadowOf(adjust.get()).getResultCode(), shadowOf(adjust.get()).getResultIntent());
		System.out.println("== the host gets result " + shadowOf(camera.get()).getResultCode() + " with:");
		Bundle extras = shadowOf(camera.get()).getResultIntent().getExtras();
		// Sorting the keys in a TreeSet keeps the printout in the same order each run.
		for (String key : new TreeSet<String>(extras.keySet())) {
			System.out.println("  " + key + " = " + extras.get(key));
		}
		System.out.println("== saved pack " + host.saveFolder + ":");
		// Each entry of the save folder is read as a folder of files, listed in path order.
		for (File pack : host.saveFolder.listFiles()) {
			for (File file : new TreeSet<File>(Arrays.asList(pack.listFiles()))) {
				System.out.println("  " + pack.getName() + "/" + file.getName() + " (" + file.length() + " bytes)");
			}
		}
	}

	/**
	 * The window's decor view is printed and then drawn into a bitmap of the same size, so the
	 * screen must be laid out first; the PNG goes under target relative to the working directory,
	 * and PNG is lossless, so the quality argument of 100 has no effect.
	 */
	static void show(Activity screen, String name) throws IOException {
		System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
		print(screen.getWindow().getDecorView(), "  ");
		View root = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/plugin-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture of the screen: " + file.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// Views that are not shown, together with all their children, are left out of the
		// printout.
		if (!view.isShown()) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// Only views with an id get a "#name" part, from their resource entry name.
		if (view.getId() != View.NO_ID) {
			line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view.getContentDescription() != null) {
			line.append(" (").append(view.getContentDescription()).append(')');
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			line.append(" [image]");
		}
		if (!view.isEnabled()) {
			line.append(" disabled");
		}
		System.out.println(line);
		// Children are printed two spaces deeper than their parent, so the indentation mirrors the
		// view tree.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

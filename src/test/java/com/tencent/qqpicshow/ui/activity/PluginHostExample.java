package com.tencent.qqpicshow.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mobileqq.host.ShadowHostCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part, run only when asked: mvn test -Dtest=PluginHostExample. It starts the
 * plug-in's camera screen on the sample material pack, prints what the screen shows and writes a
 * picture of it to target/plugin-camera.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostCamera.class, qualifiers = "w360dp-h640dp-xhdpi")
public class PluginHostExample {
	@Test
	public void startThePlugin() throws IOException {
		PluginHost host = new PluginHost();
		System.out.println("material pack: " + host.pack);
		Activity screen = host.startCamera().get();
		show(screen, "camera");
	}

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
		if (!view.isShown()) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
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
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

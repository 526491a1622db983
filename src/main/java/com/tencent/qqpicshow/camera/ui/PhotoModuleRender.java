/*
 * Contract for a renderer that can filter bitmaps or JPEG data, rotate bitmaps and take snapshots.
 * It reports fps, snapshot bitmaps and filtered bitmaps to one registered listener.
 */
package com.tencent.qqpicshow.camera.ui;

import android.graphics.Bitmap;

public interface PhotoModuleRender {
	public interface PhotoModuleRenderListener {
		 void onFps(int fps);
		 void onSnapBitmap(Bitmap bitmap);
		 void onFilterBitmap(Bitmap bitmap);
	}
	public void filterBitmap(Bitmap bitmap);
	public void filterJpeg(byte[] jpeg);
	public void setPhotoModuleRenderListener(PhotoModuleRenderListener actual);
	public void snapShot();
	public Bitmap rotateBitmap(Bitmap in, int degree);
}

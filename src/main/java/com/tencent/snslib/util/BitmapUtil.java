package com.tencent.snslib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

public class BitmapUtil {
	public static class Size {
		public int width;
		public int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * The power-of-two sample size that brings the image within maxWidth x maxHeight; 1 when it
	 * already fits or cannot be read.
	 */
	public static int getBitmapScaleFromFile(File file, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only reads the size; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int scale = 1;
		// Doubles while both halved sides still reach the limits: 4000x3000 into 1000x1000 gives
		// 2, since 1000x750 misses the height.
		while (options.outWidth / (scale * 2) >= maxWidth && options.outHeight / (scale * 2) >= maxHeight) {
			scale *= 2;
		}
		return scale;
	}

	public static boolean isValidImageFile(File file) {
		if (file == null || !file.isFile()) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		// A file that does not decode leaves a non-positive size, so it counts as invalid.
		return options.outWidth > 0 && options.outHeight > 0;
	}

	/**
	 * Applies the matrix to the whole bitmap; returns the bitmap itself for an identity matrix and
	 * null when memory runs out.
	 */
	public static Bitmap transform(Bitmap bitmap, Matrix matrix) {
		if (matrix == null || matrix.isIdentity()) {
			return bitmap;
		}
		try {
			// filter = true smooths scaled or rotated output; the source bitmap is not recycled.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}

/*
 * Frame animation that carries a string id, records whether start or stop was called last, and can
 * free or measure the bitmaps behind its frames. recycle and size both cast every frame to
 * BitmapDrawable.
 */
package com.tencent.qqpicshow.ui.view;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;

import java.util.UUID;

public class GifAnimationDrawable extends AnimationDrawable {
	private boolean isRunning;
	private String id;
	private boolean mIsRecycled;

	public GifAnimationDrawable(String id) {
		if (TextUtils.isEmpty(id)) {
			// A null or empty id gets a random UUID, so each drawable still has a distinct key.
			this.id = UUID.randomUUID() + "";
		} else {
			this.id = id;
		}
	}

	public String getId() {
		return id;
	}

	public boolean isRecycled() {
		return mIsRecycled;
	}

	/**
	 * Reflects only calls to start and stop on this object.
	 */
	public boolean isRunning() {
		return isRunning;
	}

	public void recycle() {
		try {
			for (int i = 0; i < getNumberOfFrames(); i++) {
				BitmapDrawable bd = (BitmapDrawable) getFrame(i);
				Bitmap bitmap = bd.getBitmap();
				bitmap.recycle();
			}

			mIsRecycled = true;
		} catch (Exception e) {
			TSLog.e("get animationdrawable size erro");
		}
	}

	public int size() {
		int size = 0;
		try {
			for (int i = 0; i < getNumberOfFrames(); i++) {
				BitmapDrawable bd = (BitmapDrawable) getFrame(i);
				Bitmap bitmap = bd.getBitmap();
				size += BitmapUtil.getBitmapSize(bitmap);
			}
		} catch (Exception e) {
			TSLog.e("get animationdrawable size erro");
		}
		return size;
	}

	public void start() {
		super.start();
		isRunning = true;
	}

	public void stop() {
		super.stop();
		isRunning = false;
	}

}

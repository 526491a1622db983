/*
 * Callbacks for emoticon creation: per-output success or failure, plus argument, bitmap-format,
 * source-setup and unknown errors.
 */
package com.tencent.qqpicshow.model;

public abstract interface DEmotionEventListener
{
	public abstract void createFail(int i, int j, int id);

	public abstract void createOk(int i, String path, int id);

	public abstract void onArgsErro();

	public abstract void onBitmapFomatErro();

	public abstract void onSourceInitErro();

	public abstract void onUnknowErro();
}

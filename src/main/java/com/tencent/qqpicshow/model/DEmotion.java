/*
 * Contract for building dynamic emoticons from an image, a mask and parsed arguments, with results
 * reported to a listener.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;

public abstract interface DEmotion
{
	public abstract void dEmotionCreate(Bitmap imageSrc, Bitmap maskSrc, DEmotionInputArgs dEmotionInputArgs, int gifQuality);

	public abstract void setEventListener(DEmotionEventListener eventListener);
	
}

/*
 * Checks the inputs, then passes the image, the mask and the argument arrays to
 * QQFace.DynamicEmotionWithMask, and maps its return code to listener calls. Per-output results
 * come back later through the static DEmotionNativeCallback.gifCreateOk, which is named to the
 * native call by class path and method name. setEventListener must run before dEmotionCreate,
 * because the invalid-input path calls the listener without a null check.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;

import com.tencent.qqface.QQFace;
import com.tencent.snslib.statistics.TSLog;

/**
 * 调用QQFace本地库生成动态表情
 */
public class DEmotionImpl implements DEmotion
{
	/**
	 * Static so the instance-less native callback can reach them. The last value set by any
	 * instance wins.
	 */
	static DEmotionEventListener eventListener;
	static DEmotionInputArgs dEmotionInputArgs;
	
	@Override
	public void setEventListener(DEmotionEventListener listener) 
	{
		this.eventListener = listener;
	}

	/**
	 * 根据返回码通知监听者
	 */

	private void eventNotify(int result)
	{
		// Code 0 produces no call here. Unlisted negative or positive codes go to onUnknowErro.
		if (result == 0 || eventListener == null)
			return;
		switch (result)
		{
			case -1:
				eventListener.onArgsErro();
				break;
			case -2:
			case -3:
				eventListener.onBitmapFomatErro();
				break;
			case -4:
				TSLog.d("你的mask错了");
				eventListener.onBitmapFomatErro();
				break;
			default:
				eventListener.onUnknowErro();
				break;
		}
	}

	@Override
	public void dEmotionCreate(Bitmap imageSrc, Bitmap maskSrc,
			DEmotionInputArgs inputArgs, int gifQuality)
	{
		if (imageSrc == null || (maskSrc == null | inputArgs == null)
				|| inputArgs.getElementNum() == 0)
		{
			TSLog.e("dEmotionCreate", "bitmap || dEmotionInputArgs is null");
			eventListener.onSourceInitErro();
			return;
		}
		dEmotionInputArgs = inputArgs;
		try
		{
			int result = QQFace.DynamicEmotionWithMask(imageSrc, maskSrc,
					inputArgs.getLayerA(), inputArgs.getConfigs(),
					inputArgs.getLayerC(), inputArgs.getOutputList(),
					inputArgs.getPoints(), "com/tencent/qqpicshow/model/"+ 
							"DEmotionImpl$DEmotionNativeCallback",
					"gifCreateOk", gifQuality);
			System.out.println("result:" + result);
			eventNotify(result);
		}
		catch (ExceptionInInitializerError e)
		{
			e.printStackTrace();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public static class DEmotionNativeCallback
	{
	    public static void gifCreateOk(int id, int result, int id2)
		{
			try
			{
				if (result != 0)
					eventListener.createFail(id, result,id2);
				else
					eventListener.createOk(id,dEmotionInputArgs.getOutputList()[id],id2);
			}
			catch (Exception e)
			{
				TSLog.e("gifCreateOk", e.getMessage());
			}
		}

	}
}

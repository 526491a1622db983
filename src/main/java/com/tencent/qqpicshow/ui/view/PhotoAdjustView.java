/*
 * Draws layered images: the inherited bitmap through the inherited matrix, then a mask scaled to
 * fit centered in the view, then a tips image pinned near the bottom. setMaskBitmap decodes the
 * mask and computes both target rects from the width and height passed in, so it needs the view's
 * size before the overlays can appear. doRelease recycles all three bitmaps and nulls them, and
 * from then on onDraw skips each layer through its null and recycled checks.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;
import com.tentcent.qqpicshow.demoji.R;

public class PhotoAdjustView extends DressBgImageView {
	private Bitmap maskBitmap;
	private Bitmap tipsBitmap;
	private RectF tipsRectF;
	public RectF mMaskRectF = null;
	public PhotoAdjustView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoAdjustView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoAdjustView(Context context) {
		super(context);
	}
	
	/**
	 * The tips image is inset on each side by 0.225 of the screen width and keeps its aspect
	 * ratio. Example: screen and view 1000 wide, tips 400x100: inset 225, drawn width 550, height
	 * 100*550/400 = 137 after integer division, bottom edge 5dp above the view bottom.
	 */
	private void initTipsBitmap(int width,int height)
	{
		if (tipsBitmap != null && !tipsBitmap.isRecycled()) {
			tipsBitmap.recycle();
		}
		tipsBitmap = BitmapFactory.decodeResource(
				getResources(), R.drawable.qvip_emoji_dmotion_tips);
		double tipsW = 0.45 * (Configuration.getScreenWidth(ctx));
		int nTipsW = (int)(tipsW/2);
		int boddingButtom = Util.dip2px(ctx, 5);
		float nTipsH = tipsBitmap.getHeight()*(width-nTipsW*2)/tipsBitmap.getWidth();
		tipsRectF = new RectF(nTipsW, height-boddingButtom-nTipsH, width-nTipsW, height - boddingButtom);
	}
	@Override
	public void doRelease() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		if (tipsBitmap != null && !tipsBitmap.isRecycled()) {
			tipsBitmap.recycle();
			tipsBitmap = null;
		}
		System.gc();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap,matrix,paint);			
		}				
		if (maskBitmap != null && !maskBitmap.isRecycled() && mMaskRectF != null) {
			Rect rect=new Rect(0,0,maskBitmap.getWidth(),maskBitmap.getHeight());
			canvas.drawBitmap(maskBitmap, rect,mMaskRectF,paint);
		}
		if (tipsBitmap != null && !tipsBitmap.isRecycled() && tipsRectF != null) {
			Rect rect=new Rect(0,0,tipsBitmap.getWidth(),tipsBitmap.getHeight());
			canvas.drawBitmap(tipsBitmap, rect,tipsRectF,paint);
		}
			
	}
	
	public void setMaskBitmap(String maskPath,int width,int height) {
		// The tips rect is rebuilt on every call, even when the mask path is empty.
		initTipsBitmap(width, height);
		if (maskPath != null
				&& !"".equals(maskPath.trim())) {
			// 开启图片
			if (maskBitmap != null && !maskBitmap.isRecycled()) {
				maskBitmap.recycle();
			}
			this.maskBitmap = BitmapUtil.decodeFile(maskPath);
			if (maskBitmap != null && !maskBitmap.isRecycled()) {
				float fScale = 1.0f;
				float x,y;
				int maskWidth =  maskBitmap.getWidth();
				int maskHeight =  maskBitmap.getHeight();
				float fMasPercent = (float)height/maskHeight;
				float fWidthPercent = (float)width/maskWidth;
				
				// This picks the smaller of the two ratios so the whole mask fits. Example: view
				// 600x800, mask 300x600: ratios 1.33 and 2, scale 1.33, scaled width 400 < 600, so
				// x = 100 and the rect is (100,0,500,800).
				if(fMasPercent > fWidthPercent)
				{
					fScale = (float)width/maskWidth;
				}
				else
				{
					fScale = (float)height/maskHeight;
				}
				if((maskBitmap.getWidth()*fScale) < width)
				{
					x = (width - maskBitmap.getWidth()*fScale)/2;
					mMaskRectF =  new RectF(x, 0, width-x, height);
				}
				else
				{
					y = (height - maskBitmap.getHeight()*fScale)/2;
					mMaskRectF =  new RectF(0,y, width, height-y);
				}
			
			} else {
				TSLog.v("get maskBitmap but it is null or not exist:" + maskPath);
			}
		} else {
			TSLog.v("setMaskBitmap but maskPath is empty");
			if (maskBitmap != null && !maskBitmap.isRecycled()) {
				maskBitmap.recycle();
			}
			this.maskBitmap = null;
		}

	}
}

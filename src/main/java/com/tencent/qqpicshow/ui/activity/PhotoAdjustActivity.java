/*
 * Shows a camera or album photo in an adjustable view under a mask frame, then crops the framed
 * part, stretches it to the size of a mask image from the resource folder and saves it as a JPEG
 * before opening DynamicFaceActivity. onCreate reads the intent extras, adjustToolbar sizes the
 * preview area and picks the toolbar views, and initData validates the photo, reads the save size
 * and loads and rotates the bitmap. Message 0 on mHandler, sent on the first focus change or on
 * resume, registers a layout listener whose scaleBgImg fits the image and draws the grey cover
 * strips around the frame. Saving runs on a worker thread and reports back through mHandler.
 * saveBgBitmap and onPause both lock the activity because both use mBitmap.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.DemojiPluginProxy;
import com.tencent.qqpicshow.ui.view.PhotoAdjustView;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.FileType;
import com.tencent.qqpicshow.util.SDCardUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;
import com.tentcent.qqpicshow.demoji.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoAdjustActivity extends BaseActivity {
	/**
	 * Preview width in pixels: the screen width, or a narrower 3:4 width when adjustToolbar has to
	 * letterbox; passed to setMaskBitmap.
	 */
	int wPreview;

	/**
	 * Save outcome codes for mHandler; SAVE_FAILED carries saveBgBitmap's return code in arg1.
	 */
	private static final int SAVE_SUCC = 500;
	private static final int SAVE_FAILED = 501;
	PhotoAdjustView mDressBgImageView;
	/**
	 * Screen height minus both toolbar heights, set in initData; it is the canvas height in
	 * saveBgBitmap.
	 */
	int mPicHeight;
	String mTmpPhotoPath;
	Bitmap mBitmap;
	ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

	/**
	 * Result of initData; onResume posts the re-fit message only when this is true.
	 */
	boolean isDataOk;

	/** 资源保存目录 */
	String mResPath;
	/** 空心白色版 */
	private String mPureMaskPath;
	/** 黑背景，镂空区域为透明 */
	String mMaskPath;
	/** 最终发送的图片结果，尺寸被空心白色版约束 */
	String mAdjustPhotoPath;
	/** 结果图片存放目录 */
	String mSavePath;

	/** 保存图片的尺寸，由空心白色版决定 */
	int mSaveWidth = 300;
	int mSaveHeight = 400;

	private ImageView mTopCoverImg;
	private ImageView mBottomCoverImg;
	private ImageView mLeftCoverImg;
	private ImageView mRightCoverImg;

	RelativeLayout loCameraTop;
	private RelativeLayout loCameraBottom;
	private TextView leftbtn;
	TextView rightbtn;

	RelativeLayout mEffectLayout;

	/**
	 * Makes onWindowFocusChanged post message 0 only on its first call.
	 */
	private boolean mLoadItemSucceed;

	/**
	 * Set when a save succeeds so the next onResume dismisses the loading view left up during the
	 * save.
	 */
	boolean mFinishSave = false;

	// 调用本Activity是否在拍照后
	boolean mIsFromCamera = true;

	private boolean mIsFromFront = false;
	
	private boolean mIsTopbarTransparent = false;

	/**
	 * Created during construction on the main thread, so every message, including those sent by
	 * the save thread, is handled on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SAVE_SUCC:
				mFinishSave = true;
				// No next screen is started if the activity is already closing.
				if (!isFinishing()) {
					Intent intent = new Intent();
					intent.putExtra("adjust_photo_path", mAdjustPhotoPath);
					intent.putExtra("resource_file_path", mResPath);
					intent.putExtra("qFace-save-folder", mSavePath);
					intent.setClass(PhotoAdjustActivity.this,
							DynamicFaceActivity.class);
					// Request code 0; onActivityResult forwards whatever the next screen returns.
					gotoActivityForResult(intent, 0);
				}
				break;

			case SAVE_FAILED:
				// Re-enables the confirm button that the click handler disabled before starting
				// the save.
				rightbtn.setEnabled(true);
				dismissLoadingView();
				switch (msg.arg1) {
				// -3 and -1 are the only failure codes saveBgBitmap returns, so every failed save
				// shows this tip.
				case -3:
				case -1:
					mCenterTips.showTopTips("保存失败，请稍后再试", 10,
							loCameraTop.getHeight());
				default:
					break;
				}
				break;
			case 0:
				// The listener stays registered across layout passes until scaleBgImg finds the
				// view's background matrix set.
				mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						scaleBgImg();
					}
				};
				mEffectLayout.getViewTreeObserver()
						.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
				// request a layout pass so the listener runs with measured sizes
				mEffectLayout.requestLayout();
				break;
			default:
				break;
			}
		};
	};

	// 保存截屏区域 mMaskRectF
	public synchronized int saveBgBitmap(String filePath, int saveWidth, int saveHeight) {
		// Returns 0 on success, -3 on file or IO errors, and -1 on any other exception, when there
		// is no usable bitmap or mask rect, or when an allocation returns null.
		int ret = 0;
		// Touch handling is off for the whole save and is switched back on at every exit, through
		// the early return or the finally block.
		mDressBgImageView.updateReceiveTouchEvent(false);
		// Copies the matrix and mask rect so that later changes to the view do not alter the
		// capture.
		Matrix matrix = new Matrix(mDressBgImageView.matrix);

		RectF rectf = null;
		if (mDressBgImageView.mMaskRectF != null) {
			rectf = new RectF(mDressBgImageView.mMaskRectF);
		}
		// mBitmap may already have been recycled by onPause.
		if (mBitmap == null || mBitmap.isRecycled() || rectf == null) {
			mDressBgImageView.updateReceiveTouchEvent(true);
			return -1;
		}
		Bitmap screenBitmap = null;
		Bitmap outputBitmap = null;
		Bitmap maskBitmap = null;
		Canvas canvas = null;
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setSubpixelText(true);
		mPaint.setDither(true);

		try {
			// 拷贝图片到屏幕大小的画布
			screenBitmap = BitmapUtil.createBitmap(mScreenWidth, mPicHeight,
					Bitmap.Config.ARGB_8888);
			if (screenBitmap == null)
				return -1;
			canvas = new Canvas(screenBitmap);
			canvas.drawBitmap(mBitmap, matrix, mPaint);

			// 图片存放在screenBitmap
			// 现在，从screenBitmap中抠出需要保存的部分
			maskBitmap = BitmapUtil.createBitmap(screenBitmap, (int) rectf.left,
					(int) rectf.top, (int) rectf.width(), (int) rectf.height());
			if (maskBitmap == null)
				return -1;
			// The crop call may hand back the same bitmap when the rect covers all of it, so it is
			// recycled only if it differs.
			if ((screenBitmap != maskBitmap) && (!screenBitmap.isRecycled())) {
				screenBitmap.recycle();
				screenBitmap = null;
			}

			// 将抠出来的部分被放大至资源相框尺寸
			outputBitmap = BitmapUtil.createBitmap(saveWidth, saveHeight,
					Bitmap.Config.ARGB_8888);

			if (outputBitmap == null)
				return -1;
			// The same canvas is reused, now drawing into the output bitmap.
			canvas.setBitmap(outputBitmap);
			canvas.drawBitmap(maskBitmap, null, new Rect(0, 0, saveWidth,
					saveHeight), mPaint);
			if ((maskBitmap != null) && !maskBitmap.isRecycled()) {
				maskBitmap.recycle();
				maskBitmap = null;
			}
			File bgfile = new File(filePath);
			// JPEG at quality 80; try-with-resources closes the stream even if compress throws.
			try (FileOutputStream fos = new FileOutputStream(bgfile)) {
				if (outputBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
					fos.flush();
				}
			}
			if ((outputBitmap != null) && !outputBitmap.isRecycled()) {
				outputBitmap.recycle();
				outputBitmap = null;
			}
		} catch (FileNotFoundException e) {
			ret = -3;
			e.printStackTrace();
		} catch (IOException e) {
			ret = -3;
			e.printStackTrace();
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		} finally {
			if ((screenBitmap != null) && !screenBitmap.isRecycled()) {
				screenBitmap.recycle();
				screenBitmap = null;
			}
			if ((maskBitmap != null) && !maskBitmap.isRecycled()) {
				maskBitmap.recycle();
				maskBitmap = null;
			}
			if ((outputBitmap != null) && !outputBitmap.isRecycled()) {
				outputBitmap.recycle();
				outputBitmap = null;
			}
			mDressBgImageView.updateReceiveTouchEvent(true);
		}
		return ret;
	}

	/**
	 * Places four strips in the cover colour around the frame rect (left, top, right, bottom)
	 * inside mEffectLayout: one above it, one from its bottom to the layout's measured bottom, and
	 * one on each side. The first call creates and adds the views; later calls only replace their
	 * layout params, so strips are never added twice.
	 */
	private void addCoverImg(int mWidth, int mHeight, int mLeft, int mTop,
			int mRight, int mBottom) {
		int color = getResources().getColor(R.color.dress_cover_color);
		if (mTopCoverImg == null) {
			mTopCoverImg = new ImageView(this);
			mTopCoverImg.setBackgroundColor(color);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					mWidth, mTop);
			mTopCoverImg.setLayoutParams(lp);
			mEffectLayout.addView(mTopCoverImg);
		} else {
			mTopCoverImg.setBackgroundColor(color);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					mWidth, mTop);
			mTopCoverImg.setLayoutParams(lp);
			mTopCoverImg.invalidate();
		}

		if (mBottomCoverImg == null) {
			mBottomCoverImg = new ImageView(this);
			mBottomCoverImg.setBackgroundColor(color);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					mWidth, mEffectLayout.getMeasuredHeight() - mBottom);
			lp.alignWithParent = true;
			lp.leftMargin = mLeft;
			lp.topMargin = mBottom;
			mBottomCoverImg.setLayoutParams(lp);
			mEffectLayout.addView(mBottomCoverImg);
		} else {
			mBottomCoverImg.setBackgroundColor(color);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					mWidth, mEffectLayout.getMeasuredHeight() - mBottom);
			lp.alignWithParent = true;
			lp.leftMargin = mLeft;
			lp.topMargin = mBottom;
			mBottomCoverImg.setLayoutParams(lp);
			mBottomCoverImg.invalidate();
		}

		if (mLeftCoverImg == null) {
			mLeftCoverImg = new ImageView(this);
			mLeftCoverImg.setBackgroundColor(color);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					mLeft, mBottom - mTop);
			// The negative margin pulls the left strip over the layout's left padding.
			lp.leftMargin = -mEffectLayout.getPaddingLeft();
			lp.topMargin = mTop;
			mLeftCoverImg.setLayoutParams(lp);
			mEffectLayout.addView(mLeftCoverImg);
		} else {
			mLeftCoverImg.setBackgroundColor(color);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					mLeft, mBottom - mTop);
			lp.leftMargin = -mEffectLayout.getPaddingLeft();
			lp.topMargin = mTop;
			mLeftCoverImg.setLayoutParams(lp);
			mLeftCoverImg.invalidate();
		}

		if (mRightCoverImg == null) {
			mRightCoverImg = new ImageView(this);
			mRightCoverImg.setBackgroundColor(color);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					mScreenWidth - mRight, mBottom - mTop);
			lp.leftMargin = mRight;
			lp.topMargin = mTop;
			mRightCoverImg.setLayoutParams(lp);
			mEffectLayout.addView(mRightCoverImg);
		} else {
			mRightCoverImg.setBackgroundColor(color);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					mScreenWidth - mRight, mBottom - mTop);
			lp.leftMargin = mRight;
			lp.topMargin = mTop;
			mRightCoverImg.setLayoutParams(lp);
			mRightCoverImg.invalidate();
		}
	}

	/**
	 * Splits the screen between the preview and the toolbars. When the height left under a 3:4
	 * preview is at least 143dp, the top bar gets 44dp and the bottom gets the rest, so the
	 * preview is exactly width*4/3: 720 by 1280 at density 2 gives top 88 and bottom 232, total
	 * 320. Otherwise the top bar is transparent, the bottom gets at least 55dp, and if that leaves
	 * less than width*4/3 the preview narrows to 3:4 and is centred: 720 by 1024 gives bottom 110,
	 * wPreview 685 and side padding 17.
	 */
	private void adjustToolbar() {
		int requiredTbHeight = Util.dip2px(this, 143);
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		wPreview = dMetrics.widthPixels;
		int hbest = dMetrics.widthPixels * 4 / 3;
		int hLeave = dMetrics.heightPixels - hbest;
		int paddingTop = 0;
		int paddingBottom = 0;// 底部工具条高度
		if (hLeave >= requiredTbHeight) {
			paddingBottom = hLeave - requiredTbHeight
					+ Util.dip2px(this, 99);
			paddingTop = Util.dip2px(this, 44);
			mIsTopbarTransparent=false;
		} else {
			paddingBottom = Math.max(hLeave, Util.dip2px(this, 55));
			mIsTopbarTransparent=true;
			if (dMetrics.heightPixels - paddingBottom < dMetrics.widthPixels*4/3) {
				TSLog.d("hei,look here");
				wPreview=(dMetrics.heightPixels - paddingBottom)*3/4;
				int padding=(dMetrics.widthPixels-wPreview)/2;
				mEffectLayout.setPadding(padding, 0, padding,
						paddingBottom);
				//初始化显示空间
				initView(mIsTopbarTransparent, paddingTop, paddingBottom);
				mEffectLayout.requestLayout();
				return;
			}
		}
		mEffectLayout.setPadding(0, paddingTop, 0,
				paddingBottom);
		initView(mIsTopbarTransparent, paddingTop, paddingBottom);
		mEffectLayout.requestLayout();

	}

	/**
	 * 
	 * @param rotateint 图片原来的旋转方向
	 * @param fromFront 是否来自前置摄像头
	 * @return 返回需要旋转的角度
	 * */
	private static float getImageRotate(int rotateint,boolean fromFront) {
		// Converts an EXIF orientation into the clockwise angle to apply; mirrored orientations
		// also reach the default case, where two device models get fixed angles and all others get
		// 0.
		float ret = 0.0f;
		TSLog.d("rotateint " + rotateint);

		switch (rotateint) {
		case ExifInterface.ORIENTATION_ROTATE_180:
			ret = 180f;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			ret = 90f;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			ret = 270f;
			break;
		case ExifInterface.ORIENTATION_NORMAL:
		case ExifInterface.ORIENTATION_UNDEFINED:
		default:
			TSLog.d("MODEL:" + Build.MODEL);
			if (Build.MODEL.equals("Lenovo K800")) {// Lenovo K800前置摄像头旋转180度
				ret=fromFront?180f:0f;
			}else if (Build.MODEL.equals("HTC Desire")) {
				ret = 90f;
			}else {
				ret = 0f;
			}
			break;
		}
		return ret;
	}

	/**
	 * Returns false, after finishing the activity or showing a dialog, when the photo path is
	 * empty or not an image, the pure mask cannot be read, or the photo is too big or fails to
	 * decode. It needs adjustToolbar to have run, because it reads the toolbar heights and
	 * wPreview.
	 */
	private boolean initData() {
		boolean isItemDataOK = true;
		// A missing SD card only raises the dialog; loading still goes on.
		if (!sdcardAvailable()) {
			showSdAlertDialog();
		}
		if (mTmpPhotoPath == null || "".equals(mTmpPhotoPath.trim())) {
			isItemDataOK = false;
			TSLog.v(" mTmpPhotoPath is empty!!");
			setBackResult(ActivitysParam.BACK_TO_CAMERA);
		} else if (!FileType.isImageFile(mTmpPhotoPath)) {
			isItemDataOK = false;
			showToast("不支持该类型文件");
			setBackResult(ActivitysParam.BACK_TO_CAMERA);
		} else {
			mPicHeight = mScreenHeight
					- loCameraBottom.getLayoutParams().height
					- loCameraTop.getLayoutParams().height;
			// File names are appended directly, so mResPath must end with a path separator.
			mPureMaskPath = mResPath + "youtu_mask.png";
			mMaskPath = mResPath + "mask.png";
			mAdjustPhotoPath = mResPath + "maskimg.jpg";// 保存的图片
			Bitmap puremask = BitmapUtil.decodeFile(mPureMaskPath);
			// An existing image file that still fails to decode is treated as out of memory and
			// finishes with result 0; a missing or non-image file shows the resource error dialog.
			if (puremask == null) {
				isItemDataOK = false;
				File tempFile = new File(mPureMaskPath);
				if (tempFile.exists()
						&& FileType.isImageFile(mPureMaskPath)) {
					TSLog.d("get mPureMaskPath null--out of Memory!");
					isItemDataOK = setBackResult(0);
				} else {// resource error
					TSLog.v("get image is not exist or not img file:"
							+ mPureMaskPath);
					showResErrDialog();
					return false;
				}
			} else {
				// The pure mask is decoded only to fix the save size, then recycled at once.
				mSaveWidth = puremask.getWidth();
				mSaveHeight = puremask.getHeight();
				puremask.recycle();
				boolean isShow = isBitmapEnable(mTmpPhotoPath);// 作用是为了判断是否图片太大，防止内存溢出
				if (isShow) {
					mBitmap = BitmapUtil.decodeFile(mTmpPhotoPath);
					if (mBitmap != null) {
						rotateBitmap();
						mDressBgImageView.setImageBitmap(mBitmap);

						mDressBgImageView.setMaskBitmap(mMaskPath,wPreview,mPicHeight);
						mDressBgImageView.setHandler(mHandler);
						mDressBgImageView.updateReceiveTouchEvent(true);
					} else {
						isShow = false;
						showToast("加载图片失败");
					}
				}

				if (!isShow) {
					isItemDataOK = false;
					TSLog.d("mBitmap,get mTmpPhotoPath null--out of Memory!");

					// setBackResult always returns false, so this keeps the failure flag.
					isItemDataOK = setBackResult(ActivitysParam.BACK_TO_CAMERA);
				}
			}
		}
		return isItemDataOK;
	}

	/**
	 * fix selects the short toolbar views used when the top bar is transparent; top and bottom
	 * become the toolbar heights that initData and redrawCoverImgByDetectionView later subtract.
	 */
	private void initView(boolean fix, int top, int bottom) {
		if (!fix) {
			loCameraTop = (RelativeLayout) findViewById(R.id.loCameraTop);
			loCameraBottom = (RelativeLayout) findViewById(R.id.operation);
			leftbtn = (TextView) findViewById(R.id.leftbtn);
			rightbtn = (TextView) findViewById(R.id.rightbtn);
		} else {
			loCameraTop = (RelativeLayout) findViewById(R.id.loCameraTop);
			loCameraBottom = (RelativeLayout) findViewById(R.id.operation_short);
			leftbtn = (TextView) findViewById(R.id.leftbtn_short);
			rightbtn = (TextView) findViewById(R.id.rightbtn_short);
		}
		loCameraTop.getLayoutParams().height = top;
		loCameraTop.setVisibility(View.VISIBLE);
		loCameraBottom.getLayoutParams().height = bottom;
		loCameraBottom.setVisibility(View.VISIBLE);

		if (mIsFromCamera) {
			leftbtn.setText("重拍");
			leftbtn.setContentDescription("重拍");
		} else {
			leftbtn.setText("取消");
			leftbtn.setContentDescription("取消");
		}

		leftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving goes through onBackPressed, which returns BACK_TO_CAMERA.
				onBackPressed();
				if (mIsFromCamera) {// 重拍
					DemojiPluginProxy.reportController_reportClickEvent(
							"P_CliOper", "SNS", "", "qface",
							"Clk_preview_remake", 0, 0, "", "", "", "");
				} else {// 取消
					DemojiPluginProxy.reportController_reportClickEvent(
							"P_CliOper", "SNS", "", "qface",
							"Clk_preview_cancel ", 0, 0, "", "", "", "");
				}
			}
		});
		rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TSLog.d("time-点击确定："
						+ System.currentTimeMillis());
				// Disabled until the save fails or the SD alert appears, so repeated taps cannot
				// start parallel saves.
				rightbtn.setEnabled(false);
				DemojiPluginProxy.reportController_reportClickEvent(
						"P_CliOper", "SNS", "", "qface", "Clk_preview_OK", 0,
						0, "", "", "", "");
				// When SDCardUtil.checkNeedSize(102400) reports true the save is skipped and the
				// SD alert is shown.
				if (SDCardUtil.checkNeedSize(102400)) {
					showSdAlertDialog();
					rightbtn.setEnabled(true);
				} else {
					// The bitmap work runs off the UI thread; the outcome comes back as a message
					// to mHandler.
					new Thread() {
						@Override
						public void run() {
							showLoadingView("请稍候..");
							int saveStat = saveBgBitmap(mAdjustPhotoPath,
									mSaveWidth, mSaveHeight);
							if (saveStat == 0) {
								mHandler.sendEmptyMessage(SAVE_SUCC);
							} else {
								Message msg = new Message();
								msg.what = SAVE_FAILED;
								msg.arg1 = saveStat;
								mHandler.sendMessage(msg);
							}
						}
					}.start();
				}
			}
		});
	}

	/**
	 * Reads only the image bounds, without allocating pixels, and rejects heights over 10000,
	 * widths over 5000, or an integer side ratio over 20. Integer division lets 3000 by 149 pass,
	 * since 3000/149 is 20.
	 */
	private boolean isBitmapEnable(String tmpPath) {
		boolean isBitmapEnable = true;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(tmpPath, options);
		if (options.outHeight > 10000 || options.outWidth > 5000
				|| (options.outHeight / options.outWidth > 20)
				|| (options.outWidth / options.outHeight > 20)) {
			isBitmapEnable = false;
			showToast(getString(R.string.err_bitmap_toolarge));
		}
		return isBitmapEnable;
	}

	/**
	 * Finds the largest 3:4 rectangle centred in the area between the toolbars and covers
	 * everything outside it. For 720 by 1000, 2880 <= 3000, so y0 is 20 and the rect is (0, 20) to
	 * (720, 980); for 720 by 900, x0 is 22 and the width is 676.
	 */
	private void redrawCoverImgByDetectionView() {
		/** 当preview区域为4:3时，有人脸框的区域的宽高 */
		int wBest = 0;
		int hBest = 0;
		/** 有人脸框的区域最左上角坐标 */
		int x0Best = 0;
		int y0Best = 0;
		int wScreen = mScreenWidth;
		int hScreen = (mScreenHeight - loCameraBottom.getLayoutParams().height - loCameraTop
				.getLayoutParams().height);
		if (wScreen * 4 <= hScreen * 3) {
			y0Best = (hScreen - wScreen * 4 / 3) / 2;
			// Subtracting twice the offset absorbs the rounding of the integer division.
			hBest = hScreen - y0Best * 2;
			wBest = wScreen;
			x0Best = 0;
		} else {
			x0Best = (wScreen - hScreen * 3 / 4) / 2;
			wBest = wScreen - x0Best * 2;
			hBest = hScreen;
			y0Best = 0;
		}
		// 最终绘制的区域
		int mleft = x0Best;
		int mright = x0Best + wBest;
		int mTop = y0Best;
		int mBottom = y0Best + hBest;

		int mWidth = mright - mleft;
		int mHeight = mBottom - mTop;

		addCoverImg(mWidth, mHeight, mleft, mTop, mright, mBottom);
	}

	/**
	 * Applies the EXIF rotation of the photo file to mBitmap; a missing tag reads as normal, and
	 * any exception is logged with the bitmap left unrotated.
	 */
	final void rotateBitmap() {
		if (mBitmap != null) {
			try {
				ExifInterface exifInterface = new ExifInterface(mTmpPhotoPath);
				int rotate = exifInterface
						.getAttributeInt(
								ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL);

				// 如果有旋转指针，把旋转指针消除掉
				float currentRotate = getImageRotate(rotate,mIsFromFront);

				TSLog.d("rotate:" + currentRotate);

				// Only positive angles are applied. A new rotated bitmap replaces mBitmap, and the
				// previous bitmap, not yet shown, is recycled.
				if (currentRotate > 0.0f) {
					Matrix mtx = new Matrix();
					mtx.postRotate(currentRotate);
					Bitmap original = mBitmap;
					mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
							mBitmap.getWidth(), mBitmap.getHeight(), mtx, true);
					if (mBitmap != original) {
						original.recycle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fits the photo into the effect layout's inner width and measured height, sets the frame data
	 * and redraws the cover strips. Until the view reports a background matrix, the listener stays
	 * registered and every layout pass retries.
	 */
	final void scaleBgImg() {
		if (mDressBgImageView.getBgMatrix() != null
				&& mOnGlobalLayoutListener != null) {
			mEffectLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
					mOnGlobalLayoutListener);
			mOnGlobalLayoutListener = null;
		}

		mDressBgImageView.setVisibility(View.VISIBLE);
		int ewidth = mScreenWidth
				- (mEffectLayout.getPaddingLeft() + mEffectLayout
						.getPaddingRight());

		int eheight = mEffectLayout.getMeasuredHeight();
		
		mDressBgImageView.doScale(ewidth, eheight);
		mDressBgImageView.setFrameData();
		redrawCoverImgByDetectionView();
	}

	/**
	 * Always returns false so callers can store it as their failure flag.
	 */
	private boolean setBackResult(int mResultCode) {
		setResult(mResultCode);
		finish();
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(ActivitysParam.BACK_TO_CAMERA);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Without savedIntent the field defaults stay and a null photo path makes initData fail.
		if (savedIntent != null) {
			Intent intent = savedIntent;
			mTmpPhotoPath = intent.getStringExtra("source_photo_path");
			mResPath = intent.getStringExtra("resource_file_path");
			mSavePath = intent.getStringExtra("qFace-save-folder");
			mIsFromCamera = intent.getBooleanExtra("is_from_camera", true);
			mIsFromFront = intent.getBooleanExtra("is_from_front", false);
		}
		setContentView(R.layout.qvip_emoji_photoadjust);

		mDressBgImageView = (PhotoAdjustView) findViewById(R.id.photo_adjust_view);
		mEffectLayout = (RelativeLayout) findViewById(R.id.effect_rl);

		// Must precede initData, which depends on the toolbar heights and wPreview set here.
		adjustToolbar();

		isDataOk = initData();

		if (mIsFromCamera) {// 相机
			DemojiPluginProxy.reportController_reportClickEvent("P_CliOper",
					"SNS", "", "qface", "in_photo_preview ", 0, 0, "", "", "",
					"");
		} else {// 相册
			DemojiPluginProxy.reportController_reportClickEvent("P_CliOper",
					"SNS", "", "qface", "in_album_preview", 0, 0, "", "", "",
					"");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event, not its repeats, is handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Holds the activity's lock, as saveBgBitmap does, so a save under way finishes drawing the
	 * photo before it is recycled here.
	 */
	@Override
	protected synchronized void onPause() {
		super.onPause();
		if (mDressBgImageView != null) {
			mDressBgImageView.setImageBitmap(null);
			mDressBgImageView.doRelease();
		}
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the loading view left by a successful save once the user returns from the next
		// screen.
		if (mFinishSave) {
			dismissLoadingView();
			mFinishSave = false;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!sdcardAvailable()) {
					showSdAlertDialog();
				}
				// After onPause has recycled the bitmap, it is decoded, rotated and masked again;
				// the first resume after onCreate skips this because initData already loaded it.
				if (mBitmap == null || mBitmap.isRecycled()) {
					mBitmap = BitmapUtil.decodeFile(mTmpPhotoPath);
					if (mBitmap != null) {
						rotateBitmap();
						mDressBgImageView.setImageBitmap(mBitmap);
						mDressBgImageView
								.setMaskBitmap(mMaskPath,wPreview, mPicHeight);
						// A photo the user has already moved is only redrawn; an untouched one is
						// re-fitted through message 0.
						if (mDressBgImageView.isTouched()) {
							mDressBgImageView.invalidate();
						} else if (isDataOk) {
							mHandler.sendEmptyMessage(0);
						}
					} else {
						showToast("加载图片失败");
					}
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first focus change starts the layout fit once; later changes do nothing.
		if (!mLoadItemSucceed) {
			mHandler.sendEmptyMessage(0);
			mLoadItemSucceed = true;
		}
	}
}

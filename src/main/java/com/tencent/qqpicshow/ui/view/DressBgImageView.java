/*
 * Shows a bitmap through one public Matrix and lets the user drag, pinch-zoom and twist it,
 * snapping the result toward its first fitted position. setImageBitmap builds 13 reference points
 * in bitmap space: the centre, four corners and the ends of a thirds grid. doScale then fits the
 * picture to the measured view and records that fit as originalMatrix and translate_standard_rect.
 * Every later transform (touch, doReset, doRotate, the animations) maps srcRect into dstRect and
 * the reference points into realOperatePosArray, which the snapping checks and the overlay drawing
 * read. Changes are reported to the owning screen as empty messages on the Handler, so setHandler
 * must come before doScale or any touch.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tencent.qqpicshow.model.ItemImageMsg;
import com.tencent.qqpicshow.util.Util;

public class DressBgImageView extends ImageView {

	private static final String TAG = "DressBgImageView";
	/**
	 * Outline paint; drawPicRegion switches it between yellow and white on each draw.
	 */
	private Paint standardRectPaint;
	/**
	 * The fitted picture's bounds in view pixels, right and bottom inclusive, built by postTran();
	 * drag snapping measures edge gaps against it.
	 */
	private RectF translate_standard_rect;
	/**
	 * View size captured by doScale; postTran() centres and measures margins with it.
	 */
	private int width, height;
	/**
	 * Set during a move when the translation, rotation or scale is within its snap range; they
	 * turn the outline yellow and are cleared on ACTION_UP.
	 */
	private boolean resetScale, resetTranslate, resetRotateAngel;
	/**
	 * True when doScale fitted the width, so postTran() centres vertically; false means it centres
	 * horizontally.
	 */
	private boolean scaleFillWidth;
	private float scale;
	private boolean isTouched;
	/**
	 * Snapshot of matrix at the start of a drag or pinch; each move rebuilds matrix from it, so
	 * offsets are totals since the gesture began, not per-event steps.
	 */
	private Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	PointF mid = new PointF();
	private int mode = NONE;
	/**
	 * Finger spacing at ACTION_POINTER_DOWN; each pinch move divides the new spacing by it to get
	 * the zoom factor.
	 */
	private float oldDist = 1f;
	// matrix right after the initial fit, reference for scale snapping
	private Matrix originalMatrix = new Matrix();
	protected Paint paint = new Paint();
	private boolean drawPicRegion;
	private boolean isLongPressToUnlock = false;
	RectF srcRect;
	RectF dstRect;
	float oldRotation = 0;
	// centre, corners and grid line end points in bitmap coordinates
	private float[] originalPosArray;
	// originalPosArray mapped through the current matrix
	private float[] realOperatePosArray;
	float minScale = 0;
	float maxScale = 0;

	/**
	 * Frame bounds used by doPosResetSmall; they keep these defaults until setFrameData runs
	 * during a pinch.
	 */
	int fTop = 0;
	int fLeft = 0;
	int fRight = 480;
	int fBottom = 600;

	protected Context ctx;
	public Matrix matrix;
	protected Bitmap bitmap;
	private int bmpWidth;
	private int bmpHeight;

	float basev = 0, basescale = 0;

	// touch modes
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	/**
	 * Offsets from the last postTran() call; the axis the picture fills stays at its previous
	 * value.
	 */
	public float height_translate, width_translate;

	// handler message codes
	public static final int SAVE_PIC_SUCCESS = 1;
	public static final int IMAGE_FILTER_SUCCESS = 2;
	public static final int NOTIFY_FRAME_IMG_POS = 3;
	public static final int NOTIFY_NEED_SAVE = 4;
	public static final int NOTIFY_BG_IMG_FRAME_DATA = 5;
	public static final int ITEM_IMG_SELECTED = 6;
	public static final int DELETE_IMG_VIEW = 7;
	public static final int CLEAR_IMG_SELECTED_STATE = 10;
	public static final int BACKGROUD_LONGCLICKED = 22;

	private int swipeMinDistance;
	private int swipeMaxOffPath;
	private int swipeThresholdVelocity;
	private GestureDetector gestureDetector;
	/**
	 * When false, touches go to the gesture detector instead of doTouch, so the picture cannot be
	 * moved.
	 */
	private boolean receiveTouchEvent = false;

	/**
	 * The listener consumes nothing: fling returns false and long press does nothing.
	 */
	private GestureDetector createGestureDetector() {
		return new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return super.onSingleTapConfirmed(e);
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
			}
		});
	}

	public DressBgImageView(Context context) {
		super(context);
		this.ctx = context;
		matrix = new Matrix();
		doInit();
	}

	public DressBgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		matrix = new Matrix();
		doInit();
	}

	public DressBgImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.ctx = context;
		matrix = new Matrix();
		doInit();
	}

	/**
	 * Both paints filter and dither so the scaled bitmap and thin lines draw smoothly.
	 */
	private void doInit() {
		gestureDetector = createGestureDetector();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setSubpixelText(true);
		paint.setDither(true);
		standardRectPaint = new Paint();
		standardRectPaint.setColor(Color.YELLOW);
		standardRectPaint.setAntiAlias(true);
		standardRectPaint.setFilterBitmap(true);
		standardRectPaint.setSubpixelText(true);
		standardRectPaint.setDither(true);
	}

	/**
	 * Any exception, such as from asking for a second pointer that is not there, leaves dist at 0.
	 */
	private float spacing(MotionEvent event) {
		float dist = 0;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			dist = FloatMath.sqrt(x * x + y * y);
		} catch (Exception e) {
		}
		return dist;
	}

	// angle in degrees of the line between the first two pointers
	private float rotation(MotionEvent event) {
		// atan2 yields -180 to 180 degrees; a failed pointer lookup returns 0.
		float angle = 0;
		try {
			double delta_x = (event.getX(0) - event.getX(1));
			double delta_y = (event.getY(0) - event.getY(1));
			angle = (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
		} catch (Exception e) {
		}
		return angle;
	}

	/**
	 * On failure the point keeps its previous value.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		try {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		} catch (Exception e) {
		}
	}

	/**
	 * Recycles the previous bitmap unless it is the same object or already recycled; unlike
	 * setImageBitmap it does not rebuild the reference points or rects.
	 */
	public void setBmp(Bitmap bmp) {
		if (bitmap == null || bitmap == bmp || bitmap.isRecycled())
			bitmap = bmp;
		else {
			bitmap.recycle();
			bitmap = bmp;
		}
	}

	public void setHandler(Handler h) {
		this.handler = h;
	}

	public void setGestureData(int swipeMinDistance, int swipeMaxOffPath,
			int swipeThresholdVelocity) {
		this.swipeMinDistance = swipeMinDistance;
		this.swipeMaxOffPath = swipeMaxOffPath;
		this.swipeThresholdVelocity = swipeThresholdVelocity;
	}

	public void showPicRegion(boolean drawPicRegion) {
		this.drawPicRegion = drawPicRegion;
		invalidate();
	}

	public boolean isTouched() {
		return isTouched;
	}

	/**
	 * ImageView's own implementation is not called, so the picture appears only through onDraw and
	 * matrix; a null argument recycles the current bitmap and leaves the geometry arrays as they
	 * were.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		if(bm == null) {
			if(bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = bm;
		} else {
			if (bitmap == null || bitmap == bm || bitmap.isRecycled()) {
				bitmap = bm;
			} else {
				bitmap.recycle();
				bitmap = bm;
			}

			bmpWidth = bitmap.getWidth();
			bmpHeight = bitmap.getHeight();
			// 13 (x, y) pairs: the centre at 0-1, corners at 2-9 and the grid line ends at 10-25.
			originalPosArray = new float[26];
			// centre
			originalPosArray[0] = bmpWidth / 2;
			originalPosArray[1] = bmpHeight / 2;
			// corners: top left, bottom left, top right, bottom right
			originalPosArray[2] = 0.0f;
			originalPosArray[3] = 0.0f;
			originalPosArray[4] = 0.0f;
			originalPosArray[5] = (float) bmpHeight;
			originalPosArray[6] = (float) bmpWidth;
			originalPosArray[7] = 0.0f;
			originalPosArray[8] = (float) bmpWidth;
			originalPosArray[9] = (float) bmpHeight;
			// end points of the grid lines dividing the picture into thirds
			originalPosArray[14] = (float) bmpWidth;
			originalPosArray[15] = bmpHeight / 3;

			originalPosArray[20] = bmpWidth / 3;
			originalPosArray[21] = (float) bmpHeight;

			// Thirds also truncate: a width of 100 gives 33 and 66.
			originalPosArray[10] = bmpWidth / 3;
			originalPosArray[11] = 0.0f;

			originalPosArray[16] = (float) bmpWidth;
			originalPosArray[17] = bmpHeight * 2 / 3;

			originalPosArray[18] = bmpWidth * 2 / 3;
			originalPosArray[19] = (float) bmpHeight;

			originalPosArray[12] = bmpWidth * 2 / 3;
			originalPosArray[13] = 0.0f;

			originalPosArray[22] = 0.0f;
			originalPosArray[23] = bmpHeight * 2 / 3;

			originalPosArray[24] = 0.0f;
			originalPosArray[25] = bmpHeight / 3;

			// Starts as a copy of the bitmap-space points; every transform maps them again into
			// view space.
			realOperatePosArray = originalPosArray.clone();

			// srcRect is the full bitmap; dstRect receives its mapped bounds after each change.
			srcRect = new RectF(0, 0, bmpWidth, bmpHeight);
			dstRect = new RectF();
		}
	}

	/**
	 * The bitmap is drawn with matrix and not with ImageView's image matrix; the overlay appears
	 * only while drawPicRegion is set.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, matrix, paint);

			if (resetScale || resetTranslate || resetRotateAngel) {
			}
			if (drawPicRegion) {
				drawPicRegion(canvas);
			}
		}
	}

	// fits the bitmap to the measured view size, centring it on the other axis
	public void doScale(int w, int h) {
		// The w and h parameters are not read; the fit uses the measured size, so this must run
		// after layout.
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		float temp_scale1 = 0, temp_scale2 = 0;
		if (bitmap != null && !bitmap.isRecycled()) {
			width = measuredWidth;
			height = measuredHeight;
			float m = (float) measuredWidth / bitmap.getWidth();
			float n = (float) measuredHeight / bitmap.getHeight();

			// The larger ratio wins so the picture covers the whole view and overflows on the
			// other axis. Example: view 480x600, bitmap 960x600 gives m=0.5 and n=1.0, so the
			// height is fitted.
			if (Util.isFloatEqual(Math.max(m, n), m)) {
				// The extra pixel makes the fitted side one pixel longer than the view: 601/600 on
				// a 600 px height scales it to 601.
				temp_scale1 = (float) (measuredWidth + 1)
						/ bitmap.getWidth();
				scale = temp_scale1;
				scaleFillWidth = true;
			} else if (Util.isFloatEqual(Math.max(m, n), n)) {
				temp_scale2 = (float) (measuredHeight + 1)
						/ bitmap.getHeight();
				scale = temp_scale2;
				scaleFillWidth = false;
			}
			matrix.setScale(scale, scale);
			// Half and double the fit scale.
			minScale = 1.0f * scale / 2;
			maxScale = 2.0f * scale;
			// Adds the centring offset and sends the frame message before the fit is recorded
			// below.
			postTran();
			// All four exist only after setImageBitmap received a non-null bitmap; without them
			// the matrix is still set but originalMatrix stays identity.
			if (dstRect != null && srcRect != null && realOperatePosArray != null
					&& originalPosArray != null) {
				matrix.mapRect(dstRect, srcRect);
				matrix.mapPoints(realOperatePosArray, originalPosArray);
				originalMatrix.set(matrix);
			}
			invalidate();
		}
	}

	/**
	 * Replaces the transform and refreshes dstRect and the mapped points; it does nothing before a
	 * bitmap has been set.
	 */
	public void doReset(Matrix m) {
		if (dstRect != null && srcRect != null && realOperatePosArray != null
				&& originalPosArray != null) {
			matrix.set(m);
			matrix.mapRect(dstRect, srcRect);
			matrix.mapPoints(realOperatePosArray, originalPosArray);
			invalidate();
		}
	}

	/**
	 * Turns around the picture's current centre, realOperatePosArray[0..1], not around the view
	 * origin.
	 */
	public void doRotate(float degrees) {
		if (dstRect != null && srcRect != null && realOperatePosArray != null
				&& originalPosArray != null) {
			matrix.postRotate(degrees, realOperatePosArray[0],
					realOperatePosArray[1]);
			matrix.mapRect(dstRect, srcRect);
			matrix.mapPoints(realOperatePosArray, originalPosArray);
			invalidate();
		}
	}

	public void doRelease() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Within 0.05 of the fit scale counts as a snap: fit 1.00 and current 1.03 returns true.
	 */
	private boolean scaleResetCheck() {
		float scale = getMatrixScale();
		float temp = Math.abs(getOriginalScale() - scale);
		return temp < 0.05f ? true : false;
	}

	/**
	 * True when any edge of the picture sits inside the standard rect by at most 10 px. Example:
	 * standard left 100, picture left 105 makes a true.
	 */
	private boolean positionResetCheck() {
		if (dstRect == null || translate_standard_rect == null)
			return false;
		boolean a = (dstRect.left > translate_standard_rect.left && dstRect.left
				- translate_standard_rect.left <= 10f);
		boolean b = (dstRect.right < translate_standard_rect.right && dstRect.right
				- translate_standard_rect.right >= -10f);
		boolean c = (dstRect.top > translate_standard_rect.top && dstRect.top
				- translate_standard_rect.top <= 10f);
		boolean d = (dstRect.bottom < translate_standard_rect.bottom && dstRect.bottom
				- translate_standard_rect.bottom >= -10f);
		return (a || b || c || d);
	}

	public boolean getReceiveTouchEvent() {
		return receiveTouchEvent;
	}

	public void updateReceiveTouchEvent(boolean receiveTouchEvent) {
		this.receiveTouchEvent = receiveTouchEvent;
	}

	/**
	 * Bitmap size times getMatrixScale(); these throw if no bitmap is set.
	 */
	public float getBgHeight() {
		return bitmap.getHeight() * getMatrixScale();
	}

	public float calulateBgHeight(float scale) {
		return bitmap.getHeight() * scale;
	}

	public float getBgWidth() {
		return bitmap.getWidth() * getMatrixScale();
	}

	/**
	 * Posts NOTIFY_NEED_SAVE; handler must already be set.
	 */
	private void updateNeedSaveFlag() {
		handler.sendEmptyMessage(NOTIFY_NEED_SAVE);
	}

	/**
	 * Drives drag, pinch-zoom and twist from the masked action, then always posts
	 * CLEAR_IMG_SELECTED_STATE, marks the view touched, redraws and consumes the event.
	 */
	private boolean doTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// Lifting one of two fingers ends the pinch; the other finger does not resume dragging
		// until a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			updateNeedSaveFlag();
			mode = NONE;
			drawPicRegion = false;

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			oldRotation = rotation(event);
			// Fingers closer than 10 px leave the mode as it was, which avoids dividing by a tiny
			// spacing later.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			drawPicRegion = true;

			break;
		// One finger starts a drag from the current matrix.
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			drawPicRegion = true;

			break;
			
		case MotionEvent.ACTION_UP:
			resetTranslate = false;
			resetRotateAngel = false;
			resetScale = false;
			// Only a finished drag or pinch animates the centre back inside the frame bounds.
			if (mode == DRAG || mode == ZOOM) {
				doPosResetSmall();
			}
			updateNeedSaveFlag();
			mode = NONE;

			// Set by onLongClick; reports the long press once, after the first finger lifts.
			if (receiveTouchEvent && isLongPressToUnlock) {
				isLongPressToUnlock = false;
				handler.sendEmptyMessage(BACKGROUD_LONGCLICKED);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			drawPicRegion = true;
			if (mode == DRAG) {
				// Total offset since ACTION_DOWN, applied to savedMatrix.
				float mov_x = (event.getX() - start.x);
				float mov_y = (event.getY() - start.y);
				matrix.set(savedMatrix);
				postTran(mov_x, mov_y);
				matrix.mapRect(dstRect, srcRect);
				matrix.mapPoints(realOperatePosArray, originalPosArray);
				resetTranslate = positionResetCheck();
				resetRotateAngel = false;
				resetScale = false;
				// Edge snapping happens only when the rotation rounds to a multiple of 90 degrees,
				// where the picture's edges line up with the standard rect.
				if (resetTranslate && checkPicRotateAngel()) {
					resetPosition();
					matrix.mapRect(dstRect, srcRect);
					matrix.mapPoints(realOperatePosArray, originalPosArray);
				}

			} else if (mode == ZOOM) {
				// Rotation is relative to the angle at ACTION_POINTER_DOWN; m below 1 shrinks.
				// Example: spacing 200 then 100 gives m=0.5.
				float newDist = spacing(event);
				float rotation = rotation(event) - oldRotation;
				float m = newDist / oldDist;

				// shrinking stops at a quarter of the view, growing at four times the view
				if (Math.abs(m) <= 1) {
					float critical = 1;
					// Limits use the picture's shorter side against the matching view side: a
					// landscape bitmap compares dstRect height with view height. With height 600,
					// shrinking stops once the picture is 150 px high or less, since getHeight()/4
					// is integer division.
					if (bmpWidth > bmpHeight) {
						critical = dstRect.height();
					} else {
						critical = dstRect.width();
					}
					if (critical > (bmpWidth > bmpHeight ? getHeight()
							: getWidth()) / 4) {
						matrix.set(savedMatrix);
						// Twists under 5 degrees are ignored so a pure pinch does not tilt the
						// picture.
						if (Math.abs(rotation) > 5f) {
							matrix.postRotate(rotation, mid.x, mid.y);
						}
						matrix.postScale(m, m, mid.x, mid.y);
					}
				} else {
					float critical = 4;
					if (bmpWidth > bmpHeight) {
						critical = dstRect.height();
					} else {
						critical = dstRect.width();
					}
					if (critical < (bmpWidth > bmpHeight ? getHeight()
							: getWidth()) * 4) {
						matrix.set(savedMatrix);
						if (Math.abs(rotation) > 5f) {
							matrix.postRotate(rotation, mid.x, mid.y);
						}
						matrix.postScale(m, m, mid.x, mid.y);
					}
				}
				// Near-90-degree angles and the fit scale are snapped on every move, so the user
				// sees the snap while still pinching.
				resetRotateAngel = rotateResetCheck();
				resetScale = scaleResetCheck();
				resetTranslate = false;
				if (resetRotateAngel) {
					resetRotateAngel();
				}
				if (resetScale) {
					resetScale();
				}

				matrix.mapRect(dstRect, srcRect);
				matrix.mapPoints(realOperatePosArray, originalPosArray);

				// Recentres the frame bounds using the new picture size.
				setFrameData();
			}
			
			break;
		default:
			break;
		}
		// handler must be non-null here for every event.
		handler.sendEmptyMessage(CLEAR_IMG_SELECTED_STATE);
		isTouched = true;
		invalidate();
		return true;
	}

	/**
	 * Frame of the picture's size centred on the view, with integer truncation. Example: view
	 * 480x600 and dstRect 300x400 give 90, 100, 390, 500.
	 */
	public void setFrameData() {
		float tmpStartX = getWidth() / 2;
		float tmpStartY = getHeight() / 2;
		fLeft = (int) tmpStartX - ((int) dstRect.width()) / 2;
		fTop = (int) tmpStartY - ((int) dstRect.height()) / 2;
		fRight = (int) tmpStartX + ((int) dstRect.width()) / 2;
		fBottom = (int) tmpStartY + ((int) dstRect.height()) / 2;
	}

	// moves the matrix and updates dstRect and realOperatePosArray
	final void postTran(float x, float y) {
		// Does nothing before a bitmap has been set.
		if (dstRect != null && srcRect != null && realOperatePosArray != null
				&& originalPosArray != null) {
			matrix.postTranslate(x, y);
			matrix.mapRect(dstRect, srcRect);
			matrix.mapPoints(realOperatePosArray, originalPosArray);
		}
	}

	// scales savedMatrix to the given absolute scale around (mid_x, mid_y)
	final void doPostScale(float scale, float mid_x, float mid_y) {
		matrix.set(savedMatrix);
		// After set(), getMatrixScale reads savedMatrix, so the ratio takes the saved scale to the
		// target: saved 1.0 and target 1.25 post a 1.25 scale.
		scale = scale / getMatrixScale();
		matrix.postScale(scale, scale, mid_x, mid_y);
		invalidate();
	}

	// animates the scale to scaleVal over duration milliseconds
	protected void postScaleDuration(final float scaleVal, final float mid_x,
			final float mid_y, final float duration) {
		// Linear in elapsed time. From 1.0 to 2.0 over 200 ms, the tick at 50 ms applies 1.25;
		// min() clamps the last tick to exactly scaleVal.
		final float incrementPerMsec = (scaleVal - getMatrixScale()) / duration;
		final float basev = getMatrixScale();
		final long start = System.currentTimeMillis();

		// Each tick re-posts itself on the handler until the duration has passed.
		handler.post(new Runnable() {
			@Override
			public void run() {
				long slice = System.currentTimeMillis();
				float currentScale = basev + incrementPerMsec
						* Math.min(duration, (slice - start));
				doPostScale(currentScale, mid_x, mid_y);
				if (slice - start < duration) {
					handler.post(this);
				}
			}
		});
	}

	float post_tran_tmp_x = 0;
	float post_tran_tmp_y = 0;

	// animates a translation by (x_gap, y_gap) over duration milliseconds
	protected void postTranDuration(final float x_gap, final float y_gap,
			final float duration) {
		// The applied-so-far totals are fields shared by every call, so they are zeroed before
		// each new animation.
		post_tran_tmp_y = 0;
		post_tran_tmp_x = 0;
		final long start = System.currentTimeMillis();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long slice = System.currentTimeMillis();
				// Applies only the part not yet applied. Example: x_gap 100 over 200 ms gives 25
				// at 50 ms, then 60 - 25 = 35 at 120 ms.
				postTran(x_gap / duration * Math.min(duration, (slice
						- start))
						- post_tran_tmp_x, y_gap
						/ duration
						* Math.min(duration, (slice - start)) - post_tran_tmp_y);
				invalidate();
				post_tran_tmp_y = y_gap / duration * Math.min(duration,
						(slice - start));
				post_tran_tmp_x = x_gap / duration * Math.min(duration,
						(slice - start));
				if (slice - start < duration) {
					handler.post(this);
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (receiveTouchEvent) {
			return doTouch(event);
		} else {
			// Returns true either way, so the view keeps getting the rest of each gesture even
			// while locked.
			if (gestureDetector != null)
				gestureDetector.onTouchEvent(event);
			return true;
		}
	}

	/**
	 * Primes a drag from the long-press point while touches are locked. BACKGROUD_LONGCLICKED is
	 * sent on ACTION_UP only if receiveTouchEvent has been turned on by then; a long click while
	 * it is already on clears the state.
	 */
	public void onLongClick(int x, int y) {
		if (!receiveTouchEvent) {
			savedMatrix.set(matrix);
			start.set(x, y);
			mode = DRAG;
			drawPicRegion = true;
			isLongPressToUnlock = true;
			invalidate();
		} else {
			mode = NONE;
			drawPicRegion = false;
			isLongPressToUnlock = false;
			invalidate();
		}
	}

	private boolean checkPicRotateAngel() {
		float[] a = new float[9];
		matrix.getValues(a);
		// Matrix values 0 and 1 hold scale*cos and -scale*sin, so this gives the negated rotation,
		// rounded to whole degrees.
		float angel = (float) Math.round(Math.atan2(a[1], a[0]) * 180
				/ Math.PI);
		return (Math.abs(angel) % 90 == 0);
	}

	/**
	 * Returns the live matrix instance, so the caller's edits change what is drawn.
	 */
	public Matrix getBgMatrix() {
		return matrix;
	}

	public float getXGap() {
		return dstRect == null ? 0 : dstRect.left;
	}

	public float getYGap() {
		return dstRect == null ? 0 : dstRect.top;
	}

	/**
	 * Signed shift toward the nearer side of the standard rect. The left gap always becomes a
	 * leftward shift of its size; the right gap becomes a rightward shift of its size plus 1, so a
	 * 5 px shortfall on the right moves 6 px.
	 */
	public float getXMove() {
		float x_gap_left = dstRect.left - translate_standard_rect.left;
		float x_gap_right = dstRect.right - translate_standard_rect.right;

		float xGapMin = Math.min(Math.abs(x_gap_left), Math.abs(x_gap_right));
		if (xGapMin == Math.abs(x_gap_left)) {
			return -Math.abs(x_gap_left);
		} else {
			return 1.0f + Math.abs(x_gap_right);
		}
	}

	public float getYMove() {
		float y_gap_top = dstRect.top - translate_standard_rect.top;
		float y_gap_bottom = dstRect.bottom - translate_standard_rect.bottom;
		float yGapMin = Math.min(Math.abs(y_gap_top), Math.abs(y_gap_bottom));
		if (yGapMin == Math.abs(y_gap_top)) {
			return -Math.abs(y_gap_top);
		} else {
			return 1.0f + Math.abs(y_gap_bottom);
		}
	}

	public void createNewMatrix(Matrix m) {
		matrix.set(m);
	}

	/**
	 * Reads MSCALE_X; under rotation this is the scale times the cosine of the angle.
	 */
	public float getMatrixScale() {
		float[] p = new float[9];
		matrix.getValues(p);
		return p[0];
	}

	private float getOriginalScale() {
		float[] p = new float[9];
		originalMatrix.getValues(p);
		return p[0];
	}

	// snaps the picture edges to the standard rect when close enough
	private void resetPosition() {
		float xMove = getXMove();
		float yMove = getYMove();
		float xResetDistance = Math.abs(xMove);
		float yResetDistance = Math.abs(yMove);
		// The axis with the smaller shift always snaps; the other snaps only if within 10 px.
		// Example: xMove -4 and yMove 30 translate by (-4, 0).
		if (xResetDistance < yResetDistance) {
			matrix.postTranslate(xMove,
					(yResetDistance <= 10f ? yMove : 0));
		} else if (xResetDistance > yResetDistance) {
			matrix.postTranslate(
					(xResetDistance <= 10f ? xMove : 0), yMove);
		} else {
			matrix.postTranslate(xMove, yMove);
		}
	}

	// animates the picture centre back inside the frame bounds
	private void doPosResetSmall() {
		// The mapped centre is compared with the frame bounds, and each axis that is outside is
		// animated to the nearest bound over 200 ms.
		float centerX = realOperatePosArray[0];
		float centerY = realOperatePosArray[1];
		boolean outX = centerX < fLeft || centerX > fRight;
		boolean outY = centerY < fTop || centerY > fBottom;
		if (outX && !outY) {
			if (centerX < fLeft) {
				postTranDuration(fLeft - centerX, 0, 200);
			} else if (centerX > fRight) {
				postTranDuration(fRight - centerX, 0, 200);
			}
		} else if (!outX && outY) {
			if (centerY < fTop) {
				postTranDuration(0, fTop - centerY, 200);
			} else if (centerY > fBottom) {
				postTranDuration(0, fBottom - centerY, 200);
			}
		} else if (outX && outY) {
			if (centerX < fLeft && centerY < fTop) {
				postTranDuration(fLeft - centerX, fTop - centerY, 200);
			} else if (centerX < fLeft && centerY > fBottom) {
				postTranDuration(fLeft - centerX, fBottom - centerY, 200);
			} else if (centerX > fRight && centerY < fTop) {
				postTranDuration(fRight - centerX, fTop - centerY, 200);
			} else if (centerX > fRight && centerY > fBottom) {
				postTranDuration(fRight - centerX, fBottom - centerY, 200);
			}
		}
	}

	// snaps the rotation to the nearest multiple of 90 degrees
	private void resetRotateAngel() {
		float[] a = new float[9];
		matrix.getValues(a);
		// Uses the same negated angle as checkPicRotateAngel.
		float angel = (float) Math.round(Math.atan2(a[1], a[0]) * 180
				/ Math.PI);
		// Rotating by the negated remainder undoes the small offset. Picture at 3 degrees: angel
		// -3, postRotate(-3) gives 0. At 88 degrees: angel -88, base 88, -88+90 = 2, so it ends at
		// 90.
		float base = Math.abs(angel % 90);
		if (base <= 5) {
			matrix.postRotate(angel % 90, realOperatePosArray[0],
					realOperatePosArray[1]);
		} else if (base >= 85) {
			matrix.postRotate(angel % 90 > 0 ? angel % 90 - 90 : angel
					% 90 + 90, realOperatePosArray[0], realOperatePosArray[1]);
		}
	}

	/**
	 * True within 5 degrees of any multiple of 90.
	 */
	private boolean rotateResetCheck() {
		float[] a = new float[9];
		matrix.getValues(a);
		float angel = (float) Math.round(Math.atan2(a[1], a[0]) * 180
				/ Math.PI);
		float base = Math.abs(angel % 90);
		return (base <= 5 || base >= 85);
	}

	// restores the scale of the initial fit
	private void resetScale() {
		// No pivot is given, so the scale is about the view origin and moves the picture as well.
		float m = getOriginalScale() / getMatrixScale();
		matrix.postScale(m, m);
	}

	// centres the fitted bitmap and reports its frame through the handler
	private void postTran() {
		// Reads handler and bitmap, so both must be set. The ItemImageMsg carries the fitted size
		// and margins in view pixels; the overflowing axis gets a negative or zero margin on its
		// leading side.
		ItemImageMsg imgMsg = new ItemImageMsg();
		if (scaleFillWidth) {
			// Example: view 480x600 with fitted height 601 gives (600 - 601)/2 = -0.5, and the int
			// cast posts 0.
			height_translate = (height - (int) ((float) bitmap.getHeight() * scale)) / 2f;
			matrix.postTranslate(0, (int) height_translate);
			Message msg = handler.obtainMessage();
			msg.what = NOTIFY_BG_IMG_FRAME_DATA;
			imgMsg.height = (int) ((float) bitmap.getHeight() * scale);
			imgMsg.width = (int) ((float) bitmap.getWidth() * scale);
			imgMsg.left_margin = 0;
			imgMsg.right_margin = 0;
			imgMsg.top_margin = (int) height_translate;
			imgMsg.bottom_margin = height - imgMsg.top_margin - imgMsg.height;
			msg.obj = imgMsg;
			
			handler.sendMessage(msg);
		} else {
			width_translate = (width - (int) ((float) bitmap.getWidth() * scale)) / 2f;
			matrix.postTranslate((int) width_translate, 0);
			Message msg = handler.obtainMessage();
			msg.what = NOTIFY_BG_IMG_FRAME_DATA;
			imgMsg.height = (int) ((float) bitmap.getHeight() * scale);
			imgMsg.width = (int) ((float) bitmap.getWidth() * scale);
			imgMsg.left_margin = (int) width_translate;
			imgMsg.right_margin = width - imgMsg.left_margin - imgMsg.width;
			imgMsg.top_margin = 0;
			imgMsg.bottom_margin = 0;
			msg.obj = imgMsg;

			handler.sendMessage(msg);
		}

		// Since each margin is the view size minus the other margin and the picture size, the rect
		// equals the picture's fitted bounds, with right and bottom one pixel inside.
		translate_standard_rect = new RectF(imgMsg.left_margin,
				imgMsg.top_margin, width - imgMsg.right_margin - 1, height
						- imgMsg.bottom_margin - 1);
	}

	/**
	 * Set through setHandler; it receives all notifications and runs the animation ticks.
	 */
	Handler handler;

	private void drawStandardRect(Canvas canvas) {
		canvas.drawLine(translate_standard_rect.left,
				translate_standard_rect.top, translate_standard_rect.left,
				translate_standard_rect.bottom, standardRectPaint);
		canvas.drawLine(translate_standard_rect.left,
				translate_standard_rect.top, translate_standard_rect.right,
				translate_standard_rect.top, standardRectPaint);
		canvas.drawLine(translate_standard_rect.right,
				translate_standard_rect.top, translate_standard_rect.right,
				translate_standard_rect.bottom, standardRectPaint);
		canvas.drawLine(translate_standard_rect.right,
				translate_standard_rect.bottom, translate_standard_rect.left,
				translate_standard_rect.bottom, standardRectPaint);
	}

	// draws the picture outline and the thirds grid
	private void drawPicRegion(Canvas canvas) {
		// Yellow outline means a snap is active; white otherwise.
		if (resetScale || resetTranslate || resetRotateAngel) {
			standardRectPaint.setColor(Color.YELLOW);
			standardRectPaint.setStrokeWidth(1f);
		} else {
			standardRectPaint.setColor(Color.WHITE);
			standardRectPaint.setStrokeWidth(1f);
		}

		canvas.drawLine(realOperatePosArray[2], realOperatePosArray[3],
				realOperatePosArray[4], realOperatePosArray[5],
				standardRectPaint);
		canvas.drawLine(realOperatePosArray[2], realOperatePosArray[3],
				realOperatePosArray[6], realOperatePosArray[7],
				standardRectPaint);
		canvas.drawLine(realOperatePosArray[4], realOperatePosArray[5],
				realOperatePosArray[8], realOperatePosArray[9],
				standardRectPaint);
		canvas.drawLine(realOperatePosArray[8], realOperatePosArray[9],
				realOperatePosArray[6], realOperatePosArray[7],
				standardRectPaint);

		standardRectPaint.setColor(Color.WHITE);
		standardRectPaint.setStrokeWidth(1f);
		// The thirds grid: horizontal lines at one and two thirds of the height, then vertical
		// lines at two thirds and one third of the width, all mapped through the current matrix.
		canvas.drawLine(realOperatePosArray[24], realOperatePosArray[25],
				realOperatePosArray[14], realOperatePosArray[15],
				standardRectPaint);
		canvas.drawLine(realOperatePosArray[22], realOperatePosArray[23],
				realOperatePosArray[16], realOperatePosArray[17],
				standardRectPaint);
		canvas.drawLine(realOperatePosArray[12], realOperatePosArray[13],
				realOperatePosArray[18], realOperatePosArray[19],
				standardRectPaint);
		canvas.drawLine(realOperatePosArray[10], realOperatePosArray[11],
				realOperatePosArray[20], realOperatePosArray[21],
				standardRectPaint);
	}

}

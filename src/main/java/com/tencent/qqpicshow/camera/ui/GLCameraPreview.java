/*
 * On-demand GLSurfaceView that serves as the camera preview and as a PhotoModuleRender. Each draw
 * either clears to black when no frame is marked, or, while a snapshot is pending, reads the
 * framebuffer into a bitmap for the listener. snapShot sets flags that the GL thread reads, and
 * dispatchDraw shows a translucent overlay for a few frames afterwards. onPreviewPause and
 * onPreviewResume drop the frame flag and pause or resume the GL thread.
 */
package com.tencent.qqpicshow.camera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.ConditionVariable;
import android.util.AttributeSet;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLCameraPreview extends GLSurfaceView implements GLSurfaceView.Renderer, CameraPreview, PhotoModuleRender {
    /**
     * Surface size, 320x480 until onSurfaceChanged reports the real one. Used for pixel readback
     * and the overlay rectangle.
     */
    int mWindowWidth, mWindowHeight;
    float[] mTransformMatrix = new float[16];
    /**
     * Set false by a subclass when it requests a render and true again at the end of every
     * onDrawFrame, so isAcceptData reports whether a draw is still pending.
     */
    volatile boolean mAcceptData = true;
    int mHaveFrameCount = 0;
    protected boolean mIsUseSurfaceTexture = false;
    volatile boolean mIsSnapping = false;
    /**
     * Starts at 1000 so no overlay is drawn before the first snapshot.
     */
    int mSnapCount = 1000;
    boolean mHaveFrame = false;
    public static final int SHOW_DELAY_COUNT = 0;
    private PhotoModuleRenderListener mPhotoModuleRenderListener;

    private ConditionVariable mOnTakePictureReadyForProcessing;

    private Bitmap mTmpBitmap;

    private int image_count;
    private long start_time;
    private int fps;
    Paint mPaint;
    public GLCameraPreview(Context context) {
        super(context);
        mWindowWidth = 320;
        mWindowHeight = 480;
        initial();
    }

    public GLCameraPreview(Context context, AttributeSet attributes) {
        super(context, attributes);
        mWindowWidth = 320;
        mWindowHeight = 480;
        initial();
    }

    @TargetApi(8)
    private void initial() {
        // setEGLContextClientVersion exists only from API 8, so older devices keep the default
        // context.
        if(Build.VERSION.SDK_INT > 7){
            setEGLContextClientVersion( 2 );
        }
        // 8-bit RGBA with no depth or stencil, matching the RGBA_8888 surface format set below.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setRenderer( this );
        setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
        getHolder().setFormat(PixelFormat.RGBA_8888);

        mOnTakePictureReadyForProcessing = new ConditionVariable();
        mIsSnapping = false;
        mPaint = new Paint();
        // White at alpha 0x66, about 40% opaque, used for the overlay in dispatchDraw.
        mPaint.setColor(0x66FFFFFF);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void CalculateFPS(){
        // The first call starts the clock. Every tenth call divides the count by the elapsed
        // seconds; for example, 10 frames in 0.5 s reports 20 fps. After the count passes 1000 it
        // resets to 0, so the next call restarts the timing window.
        if (image_count==0)
            start_time = System.currentTimeMillis();
        else{
            if (image_count%10==0) {
                double seconds = (System.currentTimeMillis() - start_time) / 1000.0;
                fps = (int) (image_count / seconds);
                if (mPhotoModuleRenderListener != null)
                    mPhotoModuleRenderListener.onFps(fps);
            }
        }
        image_count++;
        if (image_count>1000){
            image_count = 0;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // While mSnapCount is below 4 the overlay is painted and another redraw is posted. It
        // therefore shows from snapShot until four drawn frames after the capture.
        if (mSnapCount < 4) {
            canvas.drawRect(0, 0, mWindowWidth, mWindowHeight, mPaint);
            postInvalidate();
        }
    }

    @Override
    public void filterBitmap(Bitmap bitmap) {
        if (mPhotoModuleRenderListener!=null && bitmap!=null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void filterJpeg(byte[] jpeg) {
        if (mPhotoModuleRenderListener!=null && jpeg!=null){
        }
    }

    @Override
    public Bitmap rotateBitmap(Bitmap in, final int orientation) {
        return mTmpBitmap;
    }

    @Override
    public void setPhotoModuleRenderListener(PhotoModuleRenderListener actual) {
        mPhotoModuleRenderListener = actual;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWindowWidth = width;
        mWindowHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    public void clearScreen(){
        mHaveFrame = false;
        requestRender();
    }
    public void resumePreview() {
    }

    @TargetApi(8)
    @Override
    public void onDrawFrame(GL10 gl) {
        if( mHaveFrame && (mHaveFrameCount>=0)){
            // snapShot sets mSnapCount to 1, and it increases once per drawn frame, so the capture
            // happens on the fifth drawn frame, when the count reaches 5. After the capture the
            // count restarts at 0 and is immediately incremented to 1.
            if (mIsSnapping && mPhotoModuleRenderListener != null && (mSnapCount % 5) == 0) {
                mIsSnapping = false;
                mSnapCount = 0;
                // 4 bytes per RGBA pixel; for example, 720x1280 needs 3,686,400 bytes.
                ByteBuffer pixels = ByteBuffer.allocateDirect(mWindowWidth * mWindowHeight * 4);
                GLES20.glReadPixels(0, 0, mWindowWidth, mWindowHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                Bitmap bitmap = Bitmap.createBitmap(mWindowWidth, mWindowHeight, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(pixels);
                // GL rows run bottom to top, so the copy is turned upright before it is handed on.
                Matrix flip = new Matrix();
                flip.preScale(1, -1);
                Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, mWindowWidth, mWindowHeight, flip, false);
                bitmap.recycle();
                mPhotoModuleRenderListener.onSnapBitmap(upright);
                postInvalidate();
            }
            mSnapCount++;


        }else{
            // With no frame marked, the surface is cleared to opaque black, so clearScreen and
            // both pause and resume leave a black preview until a new frame arrives.
            mHaveFrameCount++;

            if(Build.VERSION.SDK_INT > 7){
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glFinish();
            }

        }

        mAcceptData = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending snapshot so that it does not fire after the GL thread restarts.
        mIsSnapping = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsSnapping = false;
    }

    @Override
    public void Snapshot() {

    }

    @Override
    public void snapShot() {
        // Read on the GL thread in onDrawFrame. The count of 1 also turns on the overlay in
        // dispatchDraw.
        mIsSnapping = true;
        mSnapCount = 1;
    }

    public boolean isAcceptData(){
        return mAcceptData;
    }

    private boolean mPaused;
    public boolean mPausePreview;
    @Override
    public void setPreviewListener(PreviewListener previewListener) {

    }

    @Override
    public void onStartPreview() {
        image_count = 0;
    }

    @Override
    public void onEndPreview() {
        image_count = 0;
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {

    }

    @Override
    public void onPreviewFrame(Camera camera) {

    }

    @Override
    public void onPreviewPause() {
        // The paused flag is set before the GL thread is paused, so preview callbacks stop
        // requesting renders.
        mPaused = true;
        mHaveFrame = false;
        onPause();
    }

    @TargetApi(8)
    @Override
    public void onPreviewResume() {
        // The GL thread resumes before the flag clears. mHaveFrame stays false, so the first draw
        // is black.
        onResume();
        mPaused = false;
        mHaveFrame = false;
    }

    @Override
    public boolean paused() {
        return mPaused;
    }

    @Override
    public void setFlip(int flip_w, int flip_h) {

    }
}

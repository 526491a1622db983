/*
 * GL preview that draws when the camera signals a frame, without reading the frame bytes.
 * mWillDrawing is set when a render is requested and cleared at the start of onDrawFrame. Signals
 * that arrive between those two points only repeat requestRender and leave the frame state alone.
 */
package com.tencent.qqpicshow.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;

import javax.microedition.khronos.opengles.GL10;

public class CameraPreview_23 extends GLCameraPreview {
    int texture = 0;
    Bitmap bitmap;
    public CameraPreview_23(Context context){
        super(context);
    }
    public CameraPreview_23(Context context,AttributeSet attributes){
        super(context, attributes);
    }
    private volatile boolean mWillDrawing;
    public boolean isNormalFilter() {
        return false;
    }
    @Override
    public void onPreviewFrame(Camera camera) {
        if (!paused()) {
            if (mWillDrawing)
                requestRender();
            else {
                // Marks a frame as available and blocks new data until the draw finishes.
                // mHaveFrameCount is reset only on the switch from having no frame.
                mAcceptData = false;
                if(!mHaveFrame){
                    mHaveFrameCount = 0;
                }
                mHaveFrame = true;
                requestRender();
                mWillDrawing = true;
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, int w, int h) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Cleared before drawing so that the next signal starts a fresh request cycle.
        mWillDrawing = false;
        super.onDrawFrame(gl);
    }
}

/*
 * Runs for each preview frame once setParams has supplied a buffer pool and a view. It returns the
 * next pooled buffer to the camera, asks the view to render unless it is paused, and forwards the
 * frame bytes with the preview size to an optional handler. While mBuffer is null, frames are
 * ignored.
 */
package com.tencent.qqpicshow.camera;

import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.view.View;

import com.tencent.qqpicshow.camera.ui.CameraPreview;

final class PreviewCallback implements android.hardware.Camera.PreviewCallback{
    private Handler previewHandler;
    private int previewMessage;
    private Size size;
    private YUVBuffer mBuffer;
    private CameraPreview mCameraPreview;
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mBuffer != null){
            // Re-queues a pool buffer on each frame so the camera always has one to fill next.
            CameraManager.get().addCallbackBuffer(mBuffer.GetCurrentBuffer());

            if (!mCameraPreview.paused()){
                if (mCameraPreview instanceof View)
                    ((View)mCameraPreview).setVisibility(View.VISIBLE);

                // The Camera overload receives null, and the view treats it only as a "frame
                // arrived" signal.
                mCameraPreview.onPreviewFrame(null);
            }
            if(previewHandler!=null&&size!=null){
                // Width and height travel in arg1 and arg2, and the raw frame bytes travel as the
                // message object.
                previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
            }
        }
    }
    /**
     * setHandler and setParams both write size, so whichever runs later decides the size that is
     * reported.
     */
    public void setHandler(Handler handler, int message, Size size){
        this.previewHandler = handler;
        this.previewMessage = message;
        this.size = size;
    }
    public void setParams(Size size, YUVBuffer buffer, CameraPreview cameraPreview){
        this.size = size;
        mBuffer = buffer;
        mCameraPreview = cameraPreview;
    }
}

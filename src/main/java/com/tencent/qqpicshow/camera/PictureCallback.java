/*
 * Handles the JPEG the camera delivers after a capture. A new background thread decodes it, then
 * rotates it by the device or sensor orientation plus the stored photo calibration. It mirrors
 * front-camera shots when the device does not already mirror them, saves the result to a temp file
 * and sends the file path to the handler under the configured message code. setHandler must run
 * before a capture. Without a handler the data is only logged and dropped. Every failure sends the
 * message with a null object.
 */
package com.tencent.qqpicshow.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.camera.device.DeviceAdapter;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;

final class PictureCallback implements android.hardware.Camera.PictureCallback{
    Handler handler;
    int message;
    Context context;
    private int propType;

    PictureCallback(Context ctx) {
        context = ctx;
    }
    public void onPictureTaken(final byte[] jpeg, Camera camera) {
        TSLog.i("Got picture callback");
        long ms = System.currentTimeMillis();
        if(handler!=null){
        	// Decoding, transforming and saving run on this new thread rather than on the camera
        	// callback thread.
        	new Thread(){
        		public void run() {
        			if(jpeg==null){
        				// A null JPEG still produces a message, with a null object, so the
        				// receiver always hears back.
        				handler.obtainMessage(message, null).sendToTarget();
        			} else{
            			Bitmap bitmap = BitmapUtil.decodeByteArray(jpeg, 0, jpeg.length);
            			if(bitmap!=null){
            				Matrix matrix = new Matrix();
            				int cameraOrientation = CameraManager.get().getCameraOrientation();
            				int displayOrientation = DeviceAdapter.instance().getPhotoRotateDegree(CameraManager.get().isFrontCamera(), 0);
            				// A nonzero device-specific rotation takes precedence over the sensor
            				// orientation. Example: sensor 90, adapter 0 and photo calibration 270
            				// give 90 + 270 = 360, which becomes 0 after the modulo.
            				int degree = displayOrientation==0?cameraOrientation:displayOrientation;
            				degree += CameraManager.get().getCameraPreference().getCalibPhoto(CameraManager.get().isFrontCamera());
            				degree %= 360;
            				matrix.postRotate(degree);
            				TSLog.d("picture rotate "+degree);
            				// A horizontal flip is applied only to front-camera shots on devices
            				// that do not mirror them already.
            				if(CameraManager.get().isFrontCamera() && !DeviceAdapter.instance().isMirrorFrontCamera())
            					matrix.postScale(-1, 1);
            				
                        	Bitmap transformed = com.tencent.snslib.util.BitmapUtil.transform(bitmap, matrix);
                        	if(transformed != null){
                        		// transform may return the input itself, so the original is
                        		// recycled only when it is a different object; otherwise the
                        		// output would be recycled too.
                        		if(bitmap != transformed)
                        			bitmap.recycle();
                        		String path = null;
                        		File file = Configuration.getTempPictureFile(context);
                            	// If saving fails, path stays null and the receiver gets arg1 =
                            	// arg2 = 0 with a null object, the same as the other failure
                            	// cases.
                            	if(BitmapUtil.saveBitmap(transformed, file)) {
                            		path = file.getAbsolutePath();
                            	}
                            	transformed.recycle();
                        		handler.obtainMessage(message, 0, 0, path).sendToTarget();
                        	} else {
                        		bitmap.recycle();
                        		handler.obtainMessage(message, null).sendToTarget();
                        	}
            			} else
            				handler.obtainMessage(message, null).sendToTarget();
        			}
        		}
        	}.start();
        } else
        	TSLog.d("no handler for it");
    }
    
    public void setHandler(Handler handler, int message){
        this.handler = handler;
        this.message = message;
    }
    public void setPropType(int proptype){
        this.propType = proptype;
    }
}

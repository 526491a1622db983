/*
 * Posts the configured message when the shutter fires. setHandler must run first, because
 * onShutter uses the handler without checking it.
 */
package com.tencent.qqpicshow.camera;

import android.os.Handler;

final class ShutterCallback implements android.hardware.Camera.ShutterCallback{
    private Handler handler;
    private int message;
    @Override
    public void onShutter() {
        handler.obtainMessage(message).sendToTarget();
    }
    
    public void setHandler(Handler handler, int message){
        this.handler = handler;
        this.message = message;
    }
}

/*
 * SurfaceView for camera preview, placed as a media overlay with push buffers. expand and shrink
 * resize it to full parent size or to a single pixel through its layout params.
 */
package com.tencent.qqpicshow.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class PreviewSurfaceView extends SurfaceView{

    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setZOrderMediaOverlay(true);

        SurfaceHolder holder = getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);        
    }

	private void setLayoutSize(int size) {
    	ViewGroup.LayoutParams lp = getLayoutParams();
    	// Layout params are written back only when a dimension actually changes, which avoids a
    	// needless layout request. The view must already have layout params.
    	if(lp.width != size || lp.height != size) {
	    	lp.width = size;
	    	lp.height = size;
	    	setLayoutParams(lp);
    	}
	}
    
    public void expand() {
    	setLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void shrink() {
    	setLayoutSize(1);
    }
    
}

/*
 * Runs adapter updates on the Handler's thread for DynamicPackGridAdapter. A DRAWABLE_SET message
 * carries a data index in arg1 and a data reference in obj. For a valid index other than the
 * selected one, it stops that cell's GifShowView on its cached still frame, then refreshes the
 * grid as SET_NEWDATA does.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.tencent.qqpicshow.ui.view.GifShowView;

class AdapterHandler extends Handler{
	
	private static final int SET_NEWDATA = 8193;
	
	final DynamicPackGridAdapter adapter;
	AdapterHandler(DynamicPackGridAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override
	public void handleMessage(Message message)
	{
		int position;
		String dataReference;
		switch(message.what)
		{
		case DynamicPackGridAdapter.DRAWABLE_SET:			
			position = message.arg1;
			dataReference = (String)message.obj;
			if((-1 != position) && adapter.currentSelected != position && !TextUtils.isEmpty(dataReference))
			{
				GridView gridView = adapter.gridView;
				// Child index is the data index plus the two blank header cells, so data index 0
				// is child 2; refreshItem sends arg1 of -1, which skips this block.
				View tempView = gridView.getChildAt(position + 2);//前有两个空格头像
				if(tempView != null && (tempView instanceof GifShowView))
				{
					GifShowView view = (GifShowView)tempView;
					if(view != null)
					{
						view.stop(false, adapter.mStaticCache.containsKey(dataReference)? (BitmapDrawable)adapter.mStaticCache.get(dataReference) : null);
					}
				}
			}
		case SET_NEWDATA:
			adapter.notifyDataSetChanged();
			break;
		}
		
	}
}

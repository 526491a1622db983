/*
 * Holds the GifShowView of one animated grid cell and makes a tap on it select that cell. The
 * click compares the view's stored data index with the adapter's currentSelected. On a change it
 * updates the selection, rebinds the grid so getView plays the new cell and stops the others, and
 * reports a click event. Tapping the cell that is already selected does nothing.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.view.View;

import com.tencent.qqpicshow.DemojiPluginProxy;
import com.tencent.qqpicshow.ui.view.GifShowView;
import com.tencent.qqpicshow.ui.viewholder.ViewHolder;
import com.tentcent.qqpicshow.demoji.R;

class DynamicItemHolder extends ViewHolder{
	final DynamicPackGridAdapter adapter;
	GifShowView gifShowView = null;
	
	public DynamicItemHolder(final DynamicPackGridAdapter adapter, View view)
	{
		this.adapter = adapter;
        gifShowView = (GifShowView)view.findViewById(R.id.gifview);
        gifShowView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view)
            {
                if (adapter.currentSelected != ((GifShowView)view).getPosition())
                {
                    adapter.currentSelected = ((GifShowView)view).getPosition();
                    adapter.notifyDataSetChanged();
                    DemojiPluginProxy.reportController_reportClickEvent("P_CliOper","SNS", "", "qface", "Clk_gifplay",  0, 0, "", "", "", "");
                }
            }

        });
	}
	
	@Override
	protected void release()
	{
	}
}

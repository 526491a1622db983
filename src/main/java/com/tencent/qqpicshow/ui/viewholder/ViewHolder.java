/*
 * Base for holders: subclasses implement release and may store a BaseAdapter through setAdapter.
 */
package com.tencent.qqpicshow.ui.viewholder;

import android.widget.BaseAdapter;

public abstract class ViewHolder {
	protected abstract void release();
	
	protected BaseAdapter mAdapter;
	
	protected void setAdapter(BaseAdapter adapter){
		mAdapter = adapter;
	}
}

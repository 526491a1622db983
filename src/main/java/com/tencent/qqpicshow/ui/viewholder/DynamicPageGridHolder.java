/*
 * Wraps a layout holding a GridView and forwards grid operations to a DynamicPackGridAdapter.
 * setGridViewAdapter must run first: it stores the adapter, gives it the grid and attaches it.
 * Most other methods dereference the adapter without a null check. save writes static images, then
 * GIFs, and deletes the theme folder if either step fails.
 */
package com.tencent.qqpicshow.ui.viewholder;

import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.tencent.qqpicshow.model.DEmotionInputArgs;
import com.tencent.qqpicshow.ui.adapter.DynamicPackGridAdapter;
import com.tencent.qqpicshow.ui.adapter.DynamicPackGridAdapter.GifItem;
import com.tencent.snslib.statistics.TSLog;
import com.tentcent.qqpicshow.demoji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class DynamicPageGridHolder extends ViewHolder {

	/**
	 * These are static, so one scroll state and one fling flag are shared by every holder
	 * instance.
	 */
	public static int mScrollState= OnScrollListener.SCROLL_STATE_IDLE;
	public static boolean mIsFling = false;
	private View linearLayout;
	protected GridView gridView;
	ToggleButton toggleButton;

	private DynamicPackGridAdapter dynamicPackGridAdapter;

	public DynamicPageGridHolder(View linearLayout) {
		this.linearLayout = linearLayout;
		this.gridView = (GridView) linearLayout
				.findViewById(R.id.id_grid_view);
		gridView.setVerticalScrollBarEnabled(true);
	}

	public void destroy() {
		dynamicPackGridAdapter.destroy();
	}

	public int getCount() {
		return dynamicPackGridAdapter.getCount() - 2;
	}

	public Object getCurrentSelected() {
		if (dynamicPackGridAdapter != null) {
			return dynamicPackGridAdapter.getCurrentSelected();
		}
		return null;
	}

	public DEmotionInputArgs getDEmotionInputArgs() {
		if (dynamicPackGridAdapter != null) {
			return dynamicPackGridAdapter.mDEmotionInputArgs;
		}
		return new DEmotionInputArgs();
	}

	public Adapter getGridViewAdapter() {
		if (gridView != null) {
			return gridView.getAdapter();
		} else {
			return null;
		}
	}

	public int getIndexOfItem(GifItem gifItem) {
		return dynamicPackGridAdapter.getIndexOfItem(gifItem);
	}

	public void onPause() {
		dynamicPackGridAdapter.onPause();
	}

	public void onResume() {
		dynamicPackGridAdapter.onResume();
	}

	public void refreshItem(String gifName, Object obj) {
		dynamicPackGridAdapter.refreshItem(gifName, obj);
	}

	@Override
	protected void release() {

	}

	/**
	 * A nonzero result from either stage counts as failure: the strTheme/strSubTheme directory is
	 * removed recursively and that code is returned. The GIF stage runs only after the static
	 * stage returns 0. folder goes only to the static stage and is not part of the cleanup path.
	 */
	public int save(String folder, String strTheme, String strSubTheme,
			ArrayList materialIds) {
		int result = dynamicPackGridAdapter.saveStaticDrawable(folder, strTheme,
				strSubTheme, materialIds);
		TSLog.i("saveStaticDrawable result" + result);
		if (result != 0) {
			cleanFile(new File(strTheme + "/" + strSubTheme));
			return result;
		}
		result = dynamicPackGridAdapter.saveDynamicGif(strTheme, strSubTheme,
				materialIds);
		TSLog.i("saveDynamicGif result" + result);
		if (result != 0) {
			cleanFile(new File(strTheme + "/" + strSubTheme));
			return result;
		}
		return result;
	}

	public void setGridViewAdapter(DynamicPackGridAdapter dynamicPackGridAdapter) {
		this.dynamicPackGridAdapter = dynamicPackGridAdapter;
		dynamicPackGridAdapter.setGridView(this.gridView);
		if (gridView != null) {
			gridView.setAdapter(dynamicPackGridAdapter);
		}
	}

	public void switchTheme(Map newData) {
		this.dynamicPackGridAdapter.setNewData(newData);
	}

	// 递归删除文件或文件夹
	private void cleanFile(File f) {
		if (f == null || !f.exists())
			return;
		if (f.isFile()) {
			f.delete();
		} else if (f.isDirectory()) {
			// Children are deleted depth-first before the directory itself, because File.delete
			// fails on a non-empty directory. listFiles returns null on an I/O error, and in that
			// case deletion of the directory is attempted directly.
			File[] files = f.listFiles();

			if (files == null || files.length == 0) {
				f.delete();
			} else {
				for (File file : files) {
					cleanFile(file);
				}
				f.delete();
			}
		}
	}
}

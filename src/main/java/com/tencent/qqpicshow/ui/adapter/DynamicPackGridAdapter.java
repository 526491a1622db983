/*
 * Backs a GridView of animated emoji cells from an ordered map of id to GifItem, with two blank
 * cells placed before the data. getView shows a loading or failure image or a cached still first
 * frame, and plays only the cell at currentSelected while not paused. AdapterHandler and
 * DynamicItemHolder send selection and refresh changes back through notifyDataSetChanged.
 * refreshItem and setNewData change data under the adapter's own lock, and the two save methods
 * write each item's GIF or PNG still, by data index, into a directory named from the caller's
 * arguments.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.tencent.qqpicshow.model.DEmotionInputArgs;
import com.tencent.qqpicshow.util.GifHelper;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.FileUtil;
import com.tentcent.qqpicshow.demoji.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicPackGridAdapter extends BaseAdapter
{
	/**
	 * Placeholder references kept in GifItem.dataReference while an item is being produced or
	 * after it failed; getView treats any other value as a GIF file path.
	 */
	public static final String LOADING_REFERENCE = "loading";
	public static final String LOAD_FAIL = "fail";
	public static final int DRAWABLE_SET = 8195;
	
	/**
	 * Still first frames keyed by data reference, holding only non-null drawables; package-visible
	 * so AdapterHandler can read them.
	 */
	final Map mStaticCache = new HashMap();
	GridView gridView; 
	
	private static final int SET_NEWDATA = 8193;
	private static final int RECYCLE_OLD_AND_SETNEW = 8194;
	
	/**
	 * The insertion order of this map sets each item's data index, as used by getItem,
	 * getIndexOfItem and both save loops.
	 */
	private Map mData = new LinkedHashMap();
	
	public LayoutInflater mLayoutInflater;
	/**
	 * Selected data index, equal to grid position minus 2; getView plays only this cell.
	 */
	public int currentSelected;
	public boolean isOnpause = false;
	
	private Handler mHandler = new AdapterHandler(this);
	
	private GifHelper gifHelper = new GifHelper();
	public DEmotionInputArgs mDEmotionInputArgs = new DEmotionInputArgs();
	
	public DynamicPackGridAdapter(LayoutInflater layoutInflater)
	{
		mLayoutInflater = layoutInflater;
	}
	
	public void destroy()
	{
		// Recycles every cached still bitmap, so drawables in mStaticCache cannot be drawn after
		// this call.
		gifHelper.clearCache();
		for (Iterator iterator = mStaticCache.values().iterator(); iterator.hasNext(); )
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)iterator.next();
            if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null)
            {
                bitmapDrawable.getBitmap().recycle();
            }
        }
		System.gc();
	}
	
	public int getCount() {
		return mData.size() + 2;//头部两个空格view
	}
	
	public Object getCurrentSelected()
    {
        Object obj = null;
        try {
            obj = getItem(currentSelected);
        } catch (Exception e) {
        }
        return obj;
    }
	
	public String getId(GifItem gifItem)
	{
		String id = "";
		for(Iterator iterator = mData.keySet().iterator();iterator.hasNext();)
		{
			String tempId = (String)iterator.next();
			// Matches by identity and returns the first id mapped to this exact instance, or the
			// empty string if there is none.
			if((gifItem == (GifItem)mData.get(tempId)))
			{
				id = tempId;
				return id;
			}
		}
		return id;
	}
	
	
	/**
	 * 获得GifItem的下标
	 */
	public int getIndexOfItem(GifItem gifItem)
	{
		// GifItem does not override equals, so this is an identity search that returns -1 when the
		// item is absent; each call copies all values.
		return new ArrayList(mData.values()).indexOf(gifItem);
	}
	
	public Object getItem(int position) {
		// An index outside the data, such as -1 or size, yields a new plain Object rather than
		// null; callers reject it with an instanceof check.
		if(position < 0 || position >= mData.size())
		{
			return new Object();
		}
		else
		{
			return mData.values().toArray()[position];
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public BitmapDrawable getStaticDrawable(GifItem gifItem)
	{
		BitmapDrawable result = null;
		String url = (String)gifItem.dataReference;
		// Only successful decodes are cached, so a reference whose first frame fails to decode is
		// tried again on every call.
		if(mStaticCache.containsKey(url))
		{
			result = (BitmapDrawable)mStaticCache.get(url);
		}
		else
		{
			result = gifHelper.getFirstFrame(url, url);
			if(result != null)
			{
				mStaticCache.put(url, result);
			}
		}
		
		return result;
	}
	
	public void onResume()
	{
		isOnpause = false;
		notifyDataSetChanged();
	}
	
	public void onPause()
	{
		isOnpause = true;
		notifyDataSetChanged();
	}
	
	public View getView(int index, View convertView, ViewGroup group)
	{	
		View view = convertView;
		
		//空格填充
		if(index == 0 || 1 == index)
		{
			// Blank header cells reuse convertView only when it lacks R.id.gifview; the opposite
			// check below keeps the two layouts from being mixed.
			if(view == null || view.findViewById(R.id.gifview) != null)
			{
				view = mLayoutInflater.inflate(R.layout.qvip_emoji_common_blank_item_layout, null);
			}
		}
		else
		{
			int i = index - 2;  //因为空格的原因
			
			DynamicItemHolder dynamicItemHolder = null;
			if ((view == null) || (view.findViewById(R.id.gifview) == null)) 
	        {
	            view = mLayoutInflater.inflate(R.layout.qvip_emoji_dynamiccarditem, null);
	            dynamicItemHolder = new DynamicItemHolder(this, view);
	            view.setTag(dynamicItemHolder);
	        } 
	        else
	        {
	            dynamicItemHolder = (DynamicItemHolder)view.getTag();
	        }
			
			Object object = getItem(i);
			// The position is stored before the type check, so a tap on any GIF cell gives
			// DynamicItemHolder its data index.
			dynamicItemHolder.gifShowView.setPosition(i);
	        if(object == null || !(object instanceof GifItem))
	        {
	            return view;
	        }
	        GifItem gifItem = (GifItem)object;
	        // When placeholder names exist, they must cover every data index, because the spoken
	        // description reads the entry at i.
	        if(mDEmotionInputArgs.getPlaceHolder().size() > 0)
	        {
	        	dynamicItemHolder.gifShowView.setContentDescription(((LOADING_REFERENCE.equals(gifItem.dataReference))?"正在生成":"播放") + (String)mDEmotionInputArgs.getPlaceHolder().get(i) + "表情");
	        }
	        dynamicItemHolder.gifShowView.isPlaying = (i == currentSelected);
	        if(gifItem.dataReference.equals(LOADING_REFERENCE))
            {
	        	dynamicItemHolder.gifShowView.setImageResource(R.drawable.qvip_emoji_bg_loading);
	        	return view;
            }
	        else if(LOAD_FAIL.equals(gifItem.dataReference))
            {
	        	dynamicItemHolder.gifShowView.setImageResource(R.drawable.qvip_emoji_qvip_emoji_bg_load_fail);
            }
	        else
	        {
	        	// On a cache miss it decodes and caches the first frame; a failed decode passes a
	        	// null drawable to stop or play.
	        	BitmapDrawable bitmapDrawable = (BitmapDrawable)mStaticCache.get(gifItem.dataReference);
				if(bitmapDrawable == null)
				{
					bitmapDrawable = getStaticDrawable(gifItem);
				}
				dynamicItemHolder.gifShowView.setId((String)gifItem.dataReference);
				if(i != currentSelected)
				{
					dynamicItemHolder.gifShowView.stop(LOAD_FAIL.equals(gifItem.dataReference), bitmapDrawable);
				}
				else
				{
					// While paused, even the selected cell shows only its still frame; onResume
					// rebinds the grid so it plays again.
					if(isOnpause)
					{
						dynamicItemHolder.gifShowView.stop(LOAD_FAIL.equals(gifItem.dataReference), bitmapDrawable);
					}
					else
					{
						// Only the selected cell receives the handler and its data index along
						// with the still frame.
						dynamicItemHolder.gifShowView.play(LOAD_FAIL.equals(gifItem.dataReference), bitmapDrawable, mHandler, i);
					}
				}
	        }
		}
			
		return view;
	}
	
	
	public void refreshItem(String id, Object data)
	{
		synchronized(this)
		{
			if(mData.containsKey(id))
			{
				((GifItem)mData.get(id)).dataReference = data;
				Message message = new Message();
				message.what = DRAWABLE_SET;
				message.obj = data;
				// An arg1 of -1 makes AdapterHandler skip stopping a cell and only refresh the
				// grid, which then shows the new reference.
				message.arg1 = -1;
				mHandler.sendMessage(message);
				// Decodes and caches the new still frame now, so the rebind and saveStaticDrawable
				// can find it; the cast requires data to be a String path.
				getStaticDrawable((GifItem)mData.get(id));
			}
		}
	}
	
	public int saveDynamicGif(String filePath, String filePackageName, ArrayList names)
	{
		// filePath and filePackageName are joined with no separator between them, and mkdir
		// creates only the last directory level.
		String newDirectory = filePath + filePackageName;
		File file = new File(newDirectory);
		if(!file.exists())
		{
			file.mkdir();
		}
		
		int a;
		try {
			// names needs one entry per data item; for example, names "a", "b", "c" give a.gif,
			// b.gif and c.gif. Files already copied stay on disk if a later item fails.
			for(int i = 0; i < getCount() - 2; i++)
			{
				String targetName = newDirectory;
				targetName += "/" +(String)names.get(i) +".gif";
				Object object = getItem(i);
				if(object == null || !(object instanceof GifItem))
				{
					TSLog.d("saveDynamicGif---getItem(i) is wrong--i=" + i);
					return -1;
				}
				GifItem gifItem = (GifItem)object;
				File srcFile = new File((String)gifItem.dataReference);
				if(srcFile.exists())
				{
					File targetFile = new File(targetName);
					targetFile.createNewFile();
					FileUtil.copyFile(srcFile, targetFile);
				}
				else
				{
					TSLog.d("saveDynamicGif---" + (String)gifItem.dataReference + " is not exist!");
					return -1;
				}
			}
			// Returns 0 when every copy succeeds, -3 on an I/O error, and -1 for a non-GifItem, a
			// missing source or any other exception.
			a = 0;
		} catch (IOException e) {
			e.printStackTrace();
			a = -3;
		}catch(Exception e1)
		{
			e1.printStackTrace();
			a = -1;
		}
		
		return a;
		
	}
	
	public int saveStaticDrawable(String baseDownLoadUrl, String filePath, String filePackageName, ArrayList names)
	{
		String newDirectory = filePath + filePackageName;
		File file = new File(newDirectory);
		if(!file.exists())
		{
			file.mkdir();
		}
		//保存静态图缓存
		int a;
		try {
			// Every data item must already have a cached frame; a missing one fails the save.
			for(int i = 0; i < getCount() - 2; i++)
			{
				String targetName = newDirectory;
				targetName += "/" +(String)names.get(i) +"_thu.png";
				Object object = getItem(i);
				if(object == null || !(object instanceof GifItem))
				{
					TSLog.d("saveStaticDrawable---getItem(i) is wrong--i=" + i);
					return -1;
				}
				GifItem gifItem = (GifItem)object;
				if(gifItem.dataReference != null && mStaticCache.containsKey(gifItem.dataReference))
				{
					BitmapDrawable bitmapDrawable = (BitmapDrawable)mStaticCache.get(gifItem.dataReference);
					if(bitmapDrawable != null)
					{
						File targetFile = new File(targetName);
						// The stream closes when this block ends; flush runs only when compress
						// reports success, and a false result is not passed back to the caller.
						try (FileOutputStream output = new FileOutputStream(targetFile))
						{
				    		if(bitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, output))
				    		{
				    			output.flush();
				    		}
						}
					}
					else
					{
						TSLog.d("saveStaticDrawable---" + gifItem.dataReference + " bitmapDrawable is null,maybe memory problem");
						return -1;
					}
				}
				else
				{
					TSLog.d("saveStaticDrawable---" + gifItem.dataReference + " is null or not in mStaticCache");
					return -1;
				}
				
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return -3;
		} catch (IOException e)
		{
			e.printStackTrace();
			return -3;
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		/*******************拷贝gray图到新文件中******************************************************/
		File gray = new File(newDirectory +"/gray.png");
			
		File color = new File(newDirectory +"/color.png");
		
		File thu = new File(newDirectory +"/list.png");
			
		// The gray and color icons come from baseDownLoadUrl plus fixed 60x60 file names, and
		// list.png copies the first item's thumbnail written above.
		File srcgrayfFile = new File(baseDownLoadUrl + "60x60_gray.png");
		
		File srccolorFile = new File(baseDownLoadUrl + "60x60_color.png");
		
		File srcthuFile = new File(newDirectory +"/" +(String)names.get(0) +"_thu.png");
			
		// Return codes are 0 on success, -3 for file errors, -1 for other exceptions or missing
		// cache entries, and -4 when either icon source is absent, in which case no icon is
		// copied.
		if(srcgrayfFile.exists() && srccolorFile.exists()) 
		{
			try {
				gray.createNewFile();
				FileUtil.copyFile(srcgrayfFile, gray);	
				color.createNewFile();
				FileUtil.copyFile(srccolorFile, color);
				thu.createNewFile();
				FileUtil.copyFile(srcthuFile, thu);
				a = 0;
			}catch(IOException e) {
				e.printStackTrace();
				a = -3;
			}	catch(Exception e1)
			{
				e1.printStackTrace();
				a = -1;
			}
			
		}else {
			TSLog.d("srcgrayfFile.exists() && srccolorFile.exists()--" + baseDownLoadUrl + "60x60_gray.png " + baseDownLoadUrl + "60x60_color.png");
			a = -4;
		}
		return a;
		
	}
	
	public void setGridView(GridView gridView)
	{
		this.gridView = gridView;
	}

	/**
	 * The passed map becomes the backing data, and selection resets to the first item. The lock is
	 * the adapter itself, as mData is swapped here.
	 */
	public void setNewData(Map data)
	{
		synchronized(this)
		{
			// When a different map is passed, the old one is emptied in place, so a caller still
			// holding it sees it empty; passing the current map again only refreshes the grid.
			if(mData != data)
			{
				mData.clear();
			}
			// mStaticCache is kept, so still frames for references that come back in the new data
			// are reused.
			gifHelper.clearCache();
			mData = data;
			currentSelected = 0;
			notifyDataSetChanged();
		}
	}

	public static class GifItem implements Serializable
	{	
		/**
		 * Holds LOADING_REFERENCE, LOAD_FAIL or a GIF file path; the code casts it to String
		 * throughout.
		 */
		public Object dataReference;
		public GifItem(Object dataReference)
		{
			this.dataReference = dataReference;
		}
	}
}

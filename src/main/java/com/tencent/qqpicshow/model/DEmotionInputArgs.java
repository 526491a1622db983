/*
 * Turns a resource directory into the arrays the native emoticon builder consumes. initData reads
 * sc_conf.txt and pos.txt from the root, then reads item_conf.txt from each subdirectory into
 * DEmoticonElement objects sorted by index. It then fills parallel arrays of layers, configs,
 * names and output gif paths in that order. Getters give useful values only after initData
 * succeeds. mIsResErr records missing-file and parse problems separately from the boolean result.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.tencent.snslib.statistics.TSLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 表情配置文件读取类，仅根据路径读取config文件，返回表情参数
 * 
 */
public class DEmotionInputArgs
{
	/**
	 * Element count set by initData. It stays 0 when no item parses, and dEmotionCreate rejects
	 * that case.
	 */
	private int mSize;
	private String mResPath;
	private String mPureMaskPath;
	/**
	 * Never reset. It can be true even when initData returns true, because an item with a missing
	 * or unparsable config is simply skipped.
	 */
	private boolean mIsResErr = false;
	/**
	 * Parallel arrays: index i in each one refers to the i-th element after sorting by index.
	 */
	private String[] mConfigB;
	private String[][] mLayerA;
	private String[][] mLayerC;
	private String[] mFiles;
	private File mDestDir;
	private List mMaskConfigList = new ArrayList();
	private ArrayList mPlaceHolderList = new ArrayList();
	private SCConfElement mScConfElement;
	private List mElementList = new ArrayList();

	public void cleanTempFile()
	{
		cleanGifTempFile(mDestDir);
	}

	/**
	 * Deletes files directly and directories depth-first, children before the parent. An empty or
	 * unlistable directory returns early and is left in place.
	 */
	private void cleanGifTempFile(File f)
	{
		if (f.isFile())
			f.delete();
		else if (f.isDirectory())
		{
			File[] files = f.listFiles();
			if ((files == null) || (files.length == 0))
				return;

			for (File subF : files)
				cleanGifTempFile(subF);

			f.delete();
		}
	}

	/**
	 * Returns null if the directory or its item_conf.txt is missing, or if the file cannot be read
	 * or parsed. Lines are joined without separators before JSON parsing.
	 */
	private DEmoticonElement getFileElement(File queryPath)
	{
		DEmoticonElement dee = null;
		if ((queryPath == null) || (!queryPath.exists()))
			return dee;

		File itemConfFile = new File(queryPath.getAbsolutePath()
				+ "/item_conf.txt");
		if (itemConfFile.exists())
		{
			StringBuilder configMsg = new StringBuilder();
			try (BufferedReader logCatReader = new BufferedReader(
						new FileReader(itemConfFile)))
			{
				String line = "";
				while ((line = logCatReader.readLine()) != null)
					configMsg.append(line);
			}
			catch (FileNotFoundException fe)
			{
				this.mIsResErr = true;
				TSLog.v("itemConfFile or posFile Not Found!");
				return dee;
			}
			catch (IOException e_1)
			{
				e_1.printStackTrace();
				return dee;
			}
			String text = configMsg.toString();
			dee = getTxtElement(text, queryPath.getAbsolutePath());
		}
		else
		{
			TSLog.i("plugin ResFile is wrong or not exist!---"
					+ queryPath.getAbsolutePath() + "/item_conf.txt");
		}
		return dee;
	}

	/**
	 * Blank text yields null without setting the error flag. Passing qppath makes the layer
	 * entries paths inside that directory.
	 */
	private DEmoticonElement getTxtElement(String text, String qppath)
	{
		DEmoticonElement dee = null;
		if ((text != null) && (!"".equals(text.trim())))
			try
			{
				JsonElement je = new JsonParser().parse(text);
				dee = new DEmoticonElement(je.getAsJsonObject(), qppath);
			}
			catch (JsonParseException jpe)
			{
				this.mIsResErr = true;
				jpe.printStackTrace();
			}
		return dee;
	}

	/**
	 * Scans direct subdirectories of the root and skips the tmpgif output folder. Returns true
	 * whenever the root lists any entry, even if no element parsed.
	 */
	private boolean setItemConfigData()
	{
		boolean isSuccess = false;
		File file = new File(this.mResPath);
		if (!file.isDirectory())
		{
			return isSuccess;
		}
		File[] queryPaths = file.listFiles();
		if ((queryPaths == null) || (queryPaths.length == 0))
		{
			return isSuccess;
		}

		for (File queryPath : queryPaths)
		{
			if ((queryPath.isDirectory())
					&& (!"tmpgif".equals(queryPath.getName())))
			{
				DEmoticonElement fileElement = getFileElement(queryPath);
				if (fileElement != null)
				{
					mElementList.add(fileElement);
				}
			}
		}

		sortDElementList();
		isSuccess = true;
		return isSuccess;
	}

	/**
	 * Blank pos.txt content returns false without setting the error flag.
	 */
	private boolean setMaskData(String mMaskConfigs)
	{
		boolean isSuccess = false;
		if ((mMaskConfigs != null) && (!"".equals(mMaskConfigs.trim())))
		{
			try
			{
				JsonElement je = new JsonParser().parse(mMaskConfigs);
				MaskElement me = new MaskElement(je.getAsJsonObject());
				mMaskConfigList = me.getList();
				isSuccess = true;
			}
			catch (JsonParseException jpe)
			{
				jpe.printStackTrace();
				this.mIsResErr = true;
			}
		}
		return isSuccess;
	}

	private boolean setSCConfigData(String scConf)
	{
		boolean isSuccess = false;
		if ((scConf != null) && (!"".equals(scConf.trim())))
		{
			try
			{
				JsonElement je = new JsonParser().parse(scConf);
				mScConfElement = new SCConfElement(je.getAsJsonObject());
				isSuccess = true;
			}
			catch (JsonParseException jpe)
			{
				jpe.printStackTrace();
				this.mIsResErr = true;
			}
		}
		return isSuccess;
	}

	private void sortDElementList()
	{
		if ((mElementList != null) && (mElementList.size() > 1))
		{
			Collections.sort(mElementList, indexComparator);
		}
	}

	private Comparator indexComparator = new Comparator<DEmoticonElement>()
	{
		@Override
		public int compare(DEmoticonElement o1, DEmoticonElement o2)
		{
			// Sorts ascending by index. Collections.sort is stable, so equal indices keep the
			// listFiles order, which is unspecified.
			return o1.index - o2.index;
		}
	};

	public String[] getConfigs()
	{
		return mConfigB;
	}

	public int getElementNum()
	{
		return mSize;
	}

	public boolean getIsResErr()
	{
		return mIsResErr;
	}

	public String[][] getLayerA()
	{
		return mLayerA;
	}

	public String[][] getLayerC()
	{
		return mLayerC;
	}

	public String[] getOutputList()
	{
		return mFiles;
	}

	public ArrayList getPlaceHolder()
	{
		return mPlaceHolderList;
	}

	/**
	 * Copies the mask list into the point array for the native call, in the order eyeX, eyeY,
	 * mouthX, mouthY. Returns null while the list is empty.
	 */
	public float[] getPoints()
	{
		float[] points = null;
		if ((mMaskConfigList != null) && (mMaskConfigList.size() > 0))
		{
			int size = mMaskConfigList.size();
			points = new float[size];
			for (int i = 0; i < mMaskConfigList.size(); i++)
				points[i] = ((Float) mMaskConfigList.get(i)).floatValue();
		}
		return points;
	}

	public String getPureMaskUrl()
	{
		return mPureMaskPath;
	}

	public SCConfElement getSCConfElement()
	{
		return mScConfElement;
	}

	public boolean initData(String resPath)
	{
		boolean isSuccess = false;
		this.mResPath = resPath;
		if (!new File(this.mResPath).exists())
		{
			TSLog.v("mResPath not exist!");
			return isSuccess;
		}
		// File names are appended directly to resPath, so it must end with a separator. For
		// example, "/sdcard/e/" gives "/sdcard/e/tmpgif" and "/sdcard/e/sc_conf.txt".
		this.mDestDir = new File(this.mResPath + "tmpgif");
		if (!this.mDestDir.exists())
			this.mDestDir.mkdirs();
		this.mPureMaskPath = (this.mResPath + "youtu_mask.png");

		File itemConfFile = new File(this.mResPath + "sc_conf.txt");
		File posFile = new File(this.mResPath + "pos.txt");
		// Both files are required. If either is missing, the error flag is set and the method
		// fails before any parsing.
		if ((!itemConfFile.exists()) || (!posFile.exists()))
		{
			TSLog.v("itemConfFile or posFile not exist!");
			this.mIsResErr = true;
			return isSuccess;
		}
		StringBuilder configMsg = new StringBuilder();
		StringBuilder posMsg = new StringBuilder();
		try (BufferedReader logCatReader = new BufferedReader(new FileReader(
					itemConfFile));
			BufferedReader posReader = new BufferedReader(new FileReader(
					posFile)))
		{
			String line = "";
			while ((line = logCatReader.readLine()) != null)
			{
				configMsg.append(line);
			}
			String posLine = "";
			while ((posLine = posReader.readLine()) != null)
			{
				posMsg.append(posLine);
			}
		}
		catch (FileNotFoundException fe)
		{
			this.mIsResErr = true;
			TSLog.v("itemConfFile or posFile Not Found!");
			return isSuccess;
		}
		catch (IOException e_1)
		{
			e_1.printStackTrace();
			return isSuccess;
		}
		String scConf = configMsg.toString();
		String mMaskConfigs = posMsg.toString();
		// Short-circuit order: a failed sc_conf parse skips pos.txt and the item scan.
		if (   setSCConfigData(scConf) 
			&& setMaskData(mMaskConfigs)
			&& setItemConfigData() ) {
			// With zero elements the result is still true, but the arrays stay null and mSize
			// stays 0.
			if (mElementList != null && mElementList.size() > 0) 
			{
				mSize = mElementList.size();
				this.mLayerA = new String[mSize][];
				this.mLayerC = new String[mSize][];
				this.mConfigB = new String[mSize];
				this.mFiles = new String[mSize];
				for (int i = 0; i < mSize; i++)
				{
					this.mLayerA[i] = ((DEmoticonElement) mElementList.get(i)).layerA;
					this.mLayerC[i] = ((DEmoticonElement) mElementList.get(i)).layerC;
					this.mConfigB[i] = ((DEmoticonElement) mElementList.get(i)).config;
					this.mPlaceHolderList.add(((DEmoticonElement) mElementList.get(i)).name);
					// Output paths follow sorted element order, so gif0.gif belongs to the lowest
					// index. The native callback's id indexes this array.
					this.mFiles[i] = (this.mResPath + "tmpgif/gif" + i + ".gif");
				}
			}//size>0
			isSuccess = true;
		}
		return isSuccess;
	}
	
}

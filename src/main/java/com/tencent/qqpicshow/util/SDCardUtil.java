/*
 * Reports whether external storage is mounted and its total and free bytes, both computed as
 * StatFs block size times a block count.
 */
package com.tencent.qqpicshow.util;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtil {
	public static long getSDCardCapcity() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// The block size is held in a long before multiplying, so the product is computed in long
		// arithmetic.
		long bc = sf.getBlockSize();
		return bc * sf.getBlockCount();
	}

	public static long getSDCardAvailableSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long aBlocks = sf.getAvailableBlocks();
		long bc = sf.getBlockSize();
		return bc * aBlocks;
	}
	
	public static boolean hasSDCard(){
		  String status = Environment.getExternalStorageState();
		  if (!Environment.MEDIA_MOUNTED.equals(status)) {
			  return false;
		  }else{
			  return true;
		  }
	  }
	
	/**
	 * Returns true when the request exceeds free space, meaning there is not enough room; an equal
	 * size returns false.
	 */
	public static boolean checkNeedSize(long needSize) {
		long size = getSDCardAvailableSize();
		return needSize > size;
	}

}

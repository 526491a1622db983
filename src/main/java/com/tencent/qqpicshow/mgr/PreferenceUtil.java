/*
 * Static shortcuts over one PreferenceStore backed by the "common" preferences file. Every getter
 * and setter delegates to that single store, which is built once when the class initializes.
 */
package com.tencent.qqpicshow.mgr;

import com.tencent.qqpicshow.model.PreferenceStore;

/**
 * 配置文件读取工具
 * 
 */
public class PreferenceUtil
{
	/**
	 * Built during class initialization, so Configuration.getApplication() must already return the
	 * application when any member here is first used. The name is non-empty, so the store is not
	 * null.
	 */
	private static PreferenceStore commonStore = getCommonStore();

	/* SharePreference (sp)工具类 */
	public static PreferenceStore getCommonStore()
	{
		return PreferenceManager.getPreferenceStoreByName("common");
	}

	public static String get(String key, String defValue)
	{
		return commonStore.get(key, defValue);
	}

	public static boolean put(String key, String value)
	{
		return commonStore.put(key, value);
	}

	public static boolean putBoolean(String key, boolean value)
	{
		return commonStore.putBoolean(key, value);
	}

	public static boolean getBoolean(String key, boolean value)
	{
		return commonStore.getBoolean(key, value);
	}

	public static boolean putLong(String key, long value)
	{
		return commonStore.putLong(key, value);
	}

	public static long getLong(String key, long value)
	{
		return commonStore.getLong(key, value);
	}

}

/*
 * Maps a non-empty namespace to the application's private SharedPreferences file of that name and
 * wraps it in a PreferenceStore. A null or empty namespace returns null from both methods instead
 * of a store.
 */
package com.tencent.qqpicshow.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.model.PreferenceStore;

/**
 * 读取SharePreference保存的文件（按照文件存储的namespace来读取）
 * 
 */
public class PreferenceManager
{
	/**
	 * 根据名字读取一个SharePreferences
	 * 
	 * @param namespace
	 *            配置文件名字
	 * @return SharePreferences 对象
	 */
	private static SharedPreferences getPreferenceByName(String namespace)
	{
		if (TextUtils.isEmpty(namespace))
		{
			return null;
		}
		else
		{
			// MODE_PRIVATE keeps the file readable and writable by this application only.
			return Configuration.getApplication().getSharedPreferences(
					namespace, Context.MODE_PRIVATE);
		}
	}

	public static PreferenceStore getPreferenceStoreByName(String namespace)
	{
		SharedPreferences sp = getPreferenceByName(namespace);
		// Callers must handle a null result when the namespace is empty.
		if (sp == null)
			return null;
		else
			return new PreferenceStore(sp);
	}
}

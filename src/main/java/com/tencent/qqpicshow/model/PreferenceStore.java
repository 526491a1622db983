/*
 * Thin wrapper over one SharedPreferences. Getters read straight through with caller-supplied
 * defaults. Each write opens an editor, applies the change and commits synchronously. Single-value
 * puts return commit's result, or false when no preferences object was given; the batch and remove
 * methods return nothing.
 */
package com.tencent.qqpicshow.model;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

public class PreferenceStore
{
	SharedPreferences mSp = null;

	public PreferenceStore(SharedPreferences sh)
	{
		this.mSp = sh;
	}

	public String get(String key, String defValue)
	{
		return this.mSp.getString(key, defValue);
	}

	public boolean getBoolean(String key, Boolean defValue)
	{
		// The Boolean default is unboxed, so a null defValue throws NullPointerException.
		return this.mSp.getBoolean(key, defValue);
	}

	public float getFloat(String key, float defValue)
	{
		return this.mSp.getFloat(key, defValue);
	}

	public long getLong(String key, long defValue)
	{
		return this.mSp.getLong(key, defValue);
	}

	public boolean put(String key, String value)
	{
		if (this.mSp == null)
		{
			return false;
		}
		else
		{
			SharedPreferences.Editor editor = this.mSp.edit();
			editor.putString(key, value);
			// commit writes on the calling thread and returns whether the write succeeded.
			return editor.commit();
		}
	}

	public void putBatch(Map map)
	{
		if (this.mSp != null)
		{
			// All entries go into one editor and one commit, so the map is written together. Each
			// key and value is cast to String.
			SharedPreferences.Editor editor = this.mSp.edit();
			Iterator keyItr = map.keySet().iterator();
			while (keyItr.hasNext())
			{
				String key = (String) keyItr.next();
				editor.putString(key, (String) map.get(key));
			}
			editor.commit();
		}
	}

	public boolean putBoolean(String key, boolean value)
	{
		if (this.mSp == null)
		{
			return false;
		}
		else
		{
			SharedPreferences.Editor editor = this.mSp.edit();
			editor.putBoolean(key, value);
			return editor.commit();
		}
	}

	public boolean putFloat(String key, float value)
	{
		if (this.mSp == null)
		{
			return false;
		}
		else
		{
			SharedPreferences.Editor editor = this.mSp.edit();
			editor.putFloat(key, value);
			return editor.commit();
		}
	}

	public boolean putLong(String key, long value)
	{
		if (this.mSp == null)
		{
			return false;
		}
		else
		{
			SharedPreferences.Editor editor = this.mSp.edit();
			editor.putLong(key, value);
			return editor.commit();
		}
	}

	public void remove(String key)
	{
		// Requires mSp to be non-null.
		SharedPreferences.Editor editor = this.mSp.edit();
		editor.remove(key);
		editor.commit();
	}

	public void removeBatch(Iterator keyItr)
	{
		// A null iterator does nothing; otherwise every key is removed in one commit.
		if (keyItr != null)
		{
			SharedPreferences.Editor editor = this.mSp.edit();
			while (keyItr.hasNext())
			{
				editor.remove((String) keyItr.next());
			}
			editor.commit();
		}
	}
}

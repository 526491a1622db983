/*
 * Stand-in for the host messenger's plug-in SDK. In the host a proxy activity runs the plug-in's
 * activity and calls its I* methods; here the plug-in activity is itself the Activity, and it makes
 * the calls the host would: IInit before onCreate, IOnSaveInstanceState when state is saved.
 */
package com.tencent.mobileqq.pluginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;

public class PluginActivity extends Activity {
	private Resources mPluginResources;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		IInit(newBase.getPackageName(), null, this, getClassLoader(), null, false, false);
	}

	public void IInit(String pluginPackage, String pluginPathName, Activity hostActivity, ClassLoader baseClassLoader,
			PackageInfo pluginInfo, boolean isPluginActivityProxy, boolean isMFirstActivityProxy) {
		mPluginResources = hostActivity.getResources();
	}

	/** The plug-in's own resources. */
	public Resources IGetResource() {
		return mPluginResources;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		IOnSaveInstanceState(outState);
	}

	public void IOnSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/** Whether the host wraps the plug-in's content in its own frame. */
	public boolean IIsWrapContent() {
		return true;
	}
}

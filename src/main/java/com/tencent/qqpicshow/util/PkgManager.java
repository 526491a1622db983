/*
 * Returns the app's own version name from the package manager, or null when the context is null or
 * the lookup throws NameNotFoundException.
 */
package com.tencent.qqpicshow.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class PkgManager {
  public static String getCurrentVersionName(Context context)
  {
    String versionName = null;
    if (context != null)
    {
      PackageManager packageManager = context.getPackageManager();
      String pkgName = context.getPackageName();
      PackageInfo packageInfo = null;
      try {
        // Flag 0 requests no extra package data; only versionName is read.
        packageInfo = packageManager.getPackageInfo(pkgName, 0);
        versionName = packageInfo.versionName;
      }
      catch (NameNotFoundException e)
      {
      }
    }

    return versionName;
  }
}

/*
 * Holds one adapter that, when created, either reloads a stored device configuration or runs a
 * fresh device match, and then answers camera questions. createInstance must run before instance()
 * returns anything but null. The constructor runs createPhoneProperty once. That method reads a
 * preference file and calls one of two DeviceMatchParse entry points. Later queries read the
 * shared PhoneProperty singleton and pick values by camera facing, the
 * ApiHelper.HAS_SURFACE_TEXTURE flag and the requested orientation.
 */
package com.tencent.snslib.camera.device;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.snslib.Configuration;
import com.tencent.snslib.camera.ApiHelper;
import com.tencent.snslib.statistics.TSLog;

public class DeviceAdapter {
	/**
	 * Null before createInstance has run and again after destroyInstance.
	 */
	private static DeviceAdapter deviceAdapter = null;

	private DeviceAdapter(Context context) {
		createPhoneProperty(context);
	}

	/**
	 * Repeated calls keep the first instance, so a later context is ignored and
	 * createPhoneProperty does not run again until destroyInstance clears the field.
	 */
	public static void createInstance(Context context) {
		if (deviceAdapter == null)
			deviceAdapter = new DeviceAdapter(context);
	}

	private void createPhoneProperty(Context context) {
		// The preferences come from Configuration's application context, while the context passed
		// in reaches only deviceMatchParse.
		Application appContext = Configuration.getApplicationContext();
		SharedPreferences pref = appContext.getSharedPreferences(
				"deviceConfig_Preference", Context.MODE_PRIVATE);
		// With nothing stored, isFirst is false and lastAppVersion is "1.0", so a fresh install
		// always takes the else branch.
		boolean isFirst = pref.getBoolean(
				"deviceconfig_saved", false);

		String lastAppVersion = pref.getString(
				"app_version", "1.0");
		String newAppVersion = DeviceMatchParse.getAppVersionName(appContext);

		// Reuse the saved config only if it was written by this app version
		if (isFirst && lastAppVersion.equals(newAppVersion)){
			DeviceMatchParse.sharedPreferencesParse(appContext);
			TSLog.d("DeviceMatchParse*************second");
		}
		else {
			// Runs when the saved flag is unset or the stored version name differs from the
			// installed one.
			DeviceMatchParse.deviceMatchParse(context);
			TSLog.d("DeviceMatchParse************first");
		}
	}

	public static void destroyInstance() {
		deviceAdapter = null;
	}

	public static DeviceAdapter instance() {
		return deviceAdapter;
	}

	/**
	 * Orientation must be exactly 0, 90, 180 or 270; any other value matches no case and returns
	 * 0. With HAS_SURFACE_TEXTURE the _40 value is used directly. Otherwise the _23 value is read
	 * and, when it is 0, replaced by the matching _40 value. For example, back camera at 90 with
	 * _23_90 = 0 and _40_90 = 270 returns 270, so a 0 in the _23 group cannot override a non-zero
	 * _40 value.
	 */
	public int getPhotoRotateDegree(boolean isFrontCamera, int orientation){
		int result = 0;
		if(isFrontCamera){
			if(ApiHelper.HAS_SURFACE_TEXTURE){
				switch (orientation) {
				case 0:
					result = PhoneProperty.instance().getFrontPhotoRotateDegree_40_0();
					break;
				case 90:
					result = PhoneProperty.instance().getFrontPhotoRotateDegree_40_90();
					break;
				case 180:
					result = PhoneProperty.instance().getFrontPhotoRotateDegree_40_180();
					break;
				case 270:
					result = PhoneProperty.instance().getFrontPhotoRotateDegree_40_270();
					break;
				}
			}else {
				switch (orientation) {
				case 0:
					result = PhoneProperty.instance().getFrontPhotoRotateDegree_23_0();
					if (result==0) {
						result = PhoneProperty.instance().getFrontPhotoRotateDegree_40_0();
					}
					break;
				case 90:
					result = PhoneProperty.instance().getFrontPhotoRotateDegree_23_90();
					if (result==0) {
						result = PhoneProperty.instance().getFrontPhotoRotateDegree_40_90();
					}
					break;
				case 180:
					result = PhoneProperty.instance().getFrontPhotoRotateDegree_23_180();
					if (result==0) {
						result = PhoneProperty.instance().getFrontPhotoRotateDegree_40_180();
					}
					break;
				case 270:
					result = PhoneProperty.instance().getFrontPhotoRotateDegree_23_270();
					if (result==0) {
						result = PhoneProperty.instance().
								getFrontPhotoRotateDegree_40_270();
					}
					break;
				}
			}
		}
		else{
			if(ApiHelper.HAS_SURFACE_TEXTURE){
				switch (orientation) {
				case 0:
					result = PhoneProperty.instance().getBackPhotoRotateDegree_40_0();
					break;
				case 90:
					result = PhoneProperty.instance().getBackPhotoRotateDegree_40_90();
					break;
				case 180:
					result = PhoneProperty.instance().getBackPhotoRotateDegree_40_180();
					break;
				case 270:
					result = PhoneProperty.instance().getBackPhotoRotateDegree_40_270();
					break;
				}
			}else {
				switch (orientation) {
				case 0:
					result = PhoneProperty.instance().getBackPhotoRotateDegree_23_0();
					if (result==0) {
						result = PhoneProperty.instance().getBackPhotoRotateDegree_40_0();
					}
					break;
				case 90:
					result = PhoneProperty.instance().getBackPhotoRotateDegree_23_90();
					if (result==0) {
						result = PhoneProperty.instance().getBackPhotoRotateDegree_40_90();
					}
					break;
				case 180:
					result = PhoneProperty.instance().getBackPhotoRotateDegree_23_180();
					if (result==0) {
						result = PhoneProperty.instance().getBackPhotoRotateDegree_40_180();
					}
					break;
				case 270:
					result = PhoneProperty.instance().getBackPhotoRotateDegree_23_270();
					if (result==0) {
						result = PhoneProperty.instance().getBackPhotoRotateDegree_40_270();
					}
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Only _23 preview fields exist, so the result does not depend on HAS_SURFACE_TEXTURE.
	 */
	public int getPreviewOrientation(boolean isFrontCamera) {
		if (isFrontCamera) {
			return PhoneProperty.instance().getFrontPreviewOrientation23();
		} else {
			return PhoneProperty.instance().getPreviewOrientation23();
		}
	}
	
	/**
	 * Also true on devices without ApiHelper.HAS_CAMERAINFO, through
	 * PhoneProperty.isCloseFrontFilter.
	 */
	public boolean isCloseFrontFilter(){
		return PhoneProperty.instance().isCloseFrontFilter();
	}
	public boolean isMirrorFrontCamera(){
		return PhoneProperty.instance().isMirrorFrontCamera();
	}
}

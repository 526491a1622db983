/*
 * Decides camera settings for the running phone by matching its model and manufacturer against
 * three raw XML resources. The results are kept both in the PhoneProperty singleton and in one
 * private SharedPreferences file. partModel turns the model into a device-type tag name;
 * perfectMatchParse then copies that tag's attributes into PhoneProperty and preferences, while
 * partMatchParse only records whether a manufacturer and model pair appears in a second list.
 * sharedPreferencesParse later restores the stored strings without reparsing, and screen or
 * texture pixel counts, total memory and cpu0's maximum frequency decide support and whether the
 * front filter is closed. partModel has to run before perfectMatchParse, which does nothing
 * without a device type.
 */
package com.tencent.snslib.camera.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.snslib.camera.ApiHelper;
import com.tencent.snslib.statistics.TSLog;
import com.tentcent.qqpicshow.demoji.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static and share state only through PhoneProperty.instance() and the preferences
 * file named below, so a result set by one caller is what every later caller sees.
 */
public class DeviceMatchParse {
	/**
	 * Name of the private preferences file used by every SharedPreferences read and write in this
	 * class; values in it are stored as strings, apart from the two booleans and the start flag
	 * int.
	 */
	public static final String DEVICECONFIG_PREFERENCE = "deviceConfig_Preference";

	/**
	 * Written as true by perfectMatchParse whenever a device type is set, whether or not the XML
	 * parse succeeded.
	 */
	public static final String DEVICECONFIG_SAVED = "deviceconfig_saved";

	/**
	 * Flag values are compared against this string with equals, so only an exact lowercase "true"
	 * turns a setting on and any other text reads as false.
	 */
	public static final String TRUE = "true";
	
	/**
	 * partModel判断为未修改清单
	 */
	public static final int CAMERA_NORMAL = 20000; 
	/**
	 * partModel判断为修改清单，使用系统照相机
	 */
	public static final int CAMERA_SHOW_TIPS = 20001; 
	/**
	 * 删除表情照片，重启到相册界面
	 */
	public static final int RESTART_TO_GALLARY = 20002; 
	/**
	 * 重启到系统照相机
	 */
	public static final int RESTART_TO_SYSTEMCAMERA = 20003; 
	
	/**
	 * 存储类型的Flag
	 */
	public static final String CAMERA_START_FLAG = "camera_start_flag"; 
	
	/**
	 * 屏幕像素数阈值
	 */
	private static final long SMALL_DISPLAYPIXELS = 320 * 480;//153600 
	/**
	 * Screens with at least this many pixels are held to the normal CPU and memory minimums in
	 * displayParse; screens strictly between the two pixel counts are not checked there at all.
	 */
	private static final long NORMAL_DISPLAYPIXELS = 800 * 480;//384000 
	/**
	 * CPU 最低频率要求
	 */
	private static final long SMALL_MIN_CPU = 600000L; 
	/**
	 * Compared with the raw number getMaxCpuFreq returns, which the sysfs file gives in kHz, so
	 * 800000 stands for 800 MHz.
	 */
	private static final long NORMAL_MIN_CPU = 800000L; 
	/**
	 * 内存最小要求（MB）
	 */
	private static final long SMALL_MIN_MEMORY = 256L; 
	/**
	 * Compared with getTotalMemory, which returns megabytes, so 512 means 512 MB.
	 */
	private static final long NORMAL_MIN_MEMORY = 512L;
	
	/**
	 * Preference key for the matched device-type tag name; sharedPreferencesParse reads the same
	 * key through the literal "devicetype".
	 */
	private static final String DEVICETYPE = "devicetype";
	/**
	 * Preference key under which partMatchParse stores "true" after a manufacturer and model
	 * match.
	 */
	private static final String PARTMATCH = "partMatch";
	/**
	 * Apart from ZOOMSUPPORT, which is only read from preferences, these setting names double as
	 * attribute names on the device-type tag and as preference keys, so perfectMatchParse stores
	 * each attribute under its own name and sharedPreferencesParse reads it back with the same
	 * key.
	 */
	private static final String SUPPORTAUTOFOCUS = "supportAutoFocus";
	/**
	 * Public so other classes can use the same preference key; partMatchParse, perfectMatchParse
	 * and closeFrontFilter all write it.
	 */
	public static final String CLOSEFRONTFILTER = "closeFrontFilter";
	private static final String ZOOMSUPPORT = "zoomSupport";
	private static final String USEORIGINALCAMERA = "useOriginalCamera";
	private static final String MIRRORFRONTCAMERA = "mirrorFrontCamera";
	private static final String NOTUSESURFACETEXTURE = "notUseSurfaceTexture";
	private static final String FRONTPREVIEWORIENTATION23 = "frontPreviewOrientation23";
	private static final String PREVIEWORIENTATION23 = "previewOrientation23";
	/**
	 * The rotation keys form a grid of camera side, a 40 or 23 group and 0, 90, 180 or 270; each
	 * is parsed as an Integer and has its own block in both perfectMatchParse and
	 * sharedPreferencesParse, so a new key needs a block in each.
	 */
	private static final String BACKPHOTOROTATEDEGREE_40_0 = "backPhotoRotateDegree_40_0";
	private static final String BACKPHOTOROTATEDEGREE_40_270 = "backPhotoRotateDegree_40_270";
	private static final String BACKPHOTOROTATEDEGREE_40_180 = "backPhotoRotateDegree_40_180";
	private static final String BACKPHOTOROTATEDEGREE_40_90 = "backPhotoRotateDegree_40_90";
	private static final String FRONTPHOTOROTATEDEGREE_40_0 = "frontPhotoRotateDegree_40_0";
	private static final String FRONTPHOTOROTATEDEGREE_40_270 = "frontPhotoRotateDegree_40_270";
	private static final String FRONTPHOTOROTATEDEGREE_40_180 = "frontPhotoRotateDegree_40_180";
	private static final String FRONTPHOTOROTATEDEGREE_40_90 = "frontPhotoRotateDegree_40_90";
	private static final String BACKPHOTOROTATEDEGREE_23_0 = "backPhotoRotateDegree_23_0";
	private static final String BACKPHOTOROTATEDEGREE_23_270 = "backPhotoRotateDegree_23_270";
	private static final String BACKPHOTOROTATEDEGREE_23_180 = "backPhotoRotateDegree_23_180";
	private static final String BACKPHOTOROTATEDEGREE_23_90 = "backPhotoRotateDegree_23_90";
	private static final String FRONTPHOTOROTATEDEGREE_23_0 = "frontPhotoRotateDegree_23_0";
	private static final String FRONTPHOTOROTATEDEGREE_23_270 = "frontPhotoRotateDegree_23_270";
	private static final String FRONTPHOTOROTATEDEGREE_23_180 = "frontPhotoRotateDegree_23_180";
	private static final String FRONTPHOTOROTATEDEGREE_23_90 = "frontPhotoRotateDegree_23_90";
	/**
	 * Written as the close-front-filter preference when a partial match is found.
	 */
	private static final String FALSE = "false";
	/**
	 * Attribute holding one model string or a comma-separated list of them, looked up in both the
	 * model XML and the part-match XML.
	 */
	private static final String DEVICE_MODEL = "model";
	/**
	 * Boolean flag: initCameraDemonsUsedFlag writes false and resetCameraDemonsUsedFlag writes
	 * true.
	 */
	public static final String CAMERADEMONS_USED = "camerademons_used";
	public static final String APP_VERSION = "app_version";
	/**
	 * Stores false under the used flag; deviceMatchParse calls this for non-adaptive devices.
	 * commit writes synchronously, so the value is on disk when this returns.
	 */
	public static void initCameraDemonsUsedFlag(Context context){
		SharedPreferences sp = context.getSharedPreferences(
				DEVICECONFIG_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor2 = sp.edit();
		editor2.putBoolean(CAMERADEMONS_USED, false);
		editor2.commit();
	}
	
	/**
	 * Writes true to the same flag, the opposite value to initCameraDemonsUsedFlag, also with a
	 * synchronous commit.
	 */
	public static void resetCameraDemonsUsedFlag(Context context){
		SharedPreferences sp = context.getSharedPreferences(
				DEVICECONFIG_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor2 = sp.edit();
		editor2.putBoolean(CAMERADEMONS_USED, true);
		editor2.commit();
	}
	
	/**
	 * Stores startFlag unchanged under CAMERA_START_FLAG; no range check is made, so any int the
	 * caller passes is kept.
	 */
	public static void change2SystemCamera(Context context,int startFlag){
		SharedPreferences sp = context.getSharedPreferences(
				DEVICECONFIG_PREFERENCE, Context.MODE_PRIVATE);
		Editor editor2 = sp.edit();
		editor2.putInt(CAMERA_START_FLAG, startFlag);
		editor2.commit();
	}
	
	/**
	 * Entry point for matching: partModel runs first because perfectMatchParse only acts when a
	 * device type has been set. Adaptive devices get the full attribute set, others only the
	 * part-match check, after which the used flag is written as false.
	 */
	public static void deviceMatchParse(Context context) {

		TSLog.i(PhoneProperty.MODEL);
		// Uses the static PhoneProperty.MODEL; the result lands in PhoneProperty as the device
		// type, or null if no entry matched.
		partModel(context,PhoneProperty.MODEL);
		
		if(PhoneProperty.instance().isAdaptive()){
			perfectMatchParse(context);
		}else{
			// Non-adaptive devices skip the device-type attributes even when partModel found a
			// type; only the part-match result is computed for them.
			partMatchParse(context, PhoneProperty.MANUFACTURER, PhoneProperty.MODEL);
		}
		
		// Tested again after the parse calls, so the used flag is written only for non-adaptive
		// devices.
		if(! PhoneProperty.instance().isAdaptive()){
			initCameraDemonsUsedFlag(context);
		}
		
	}
	
	
	/**
	 * Scans the model XML for the first start tag whose model attribute matches and saves that
	 * tag's name as the device type. Matching is a substring test: with attribute "A,B" and model
	 * "XA1", the entry "A" is found inside the model and the tag name is kept. Only the first
	 * match counts because the method returns at once; reaching the end or failing to parse leaves
	 * the device type null.
	 */
	public static void partModel(Context context,String model){
		PhoneProperty phoneproperty = PhoneProperty.instance();
		try {
			// readStream closes this stream, so the parser works on a string copy of the whole
			// resource.
			InputStream inputStream = context.getResources().openRawResource(R.raw.qvip_emoji_model);
			String result = readStream(inputStream);
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(result));
			// 读取当前节点的事件Type
			
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// 标签开始 解析标签
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String currentTag = xmlPullParser.getName();
					// Tags without a model attribute are skipped, so container tags never match.
					if (xmlPullParser.getAttributeValue(null, DEVICE_MODEL) != null) {
						String temp = xmlPullParser.getAttributeValue(null, DEVICE_MODEL);
						// A list is split on commas; String.split drops trailing empty entries, so
						// "A,B," gives the two entries A and B.
						if (temp.contains(",")) {
							String[] split = temp.split(",");
							for (int i = 0; i < split.length; i++) {
								if (model.contains(split[i])) {
									// 暂存匹配到的机型
									phoneproperty.setDeviceType(currentTag);
									TSLog.i("***********setDeviceType: " + currentTag);
									return;
								}
							}
						} else {
							if (model.contains(temp)) {
								// 暂存匹配到的机型
								phoneproperty.setDeviceType(currentTag);
								TSLog.i("***********setDeviceType: " + currentTag);
								return;
							}
						}
					}
				// START_TAG falls through to here, which only ends the switch; both paths then
				// advance with next().
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only without a match, including after a parse or read error, so an earlier
		// device type does not survive a failed lookup.
		phoneproperty.setDeviceType(null);
	}

	/**
	 * 判断设备是否支持：机型清单中有记录或部分匹配时支持，
	 * 否则按屏幕像素、内存和CPU频率判断
	 */
	public static boolean isDeviceSupport(Context context,String manufacturer, String model,int width, int height) {

		// A device found in the model XML is supported without any hardware check; otherwise a
		// part match also returns true.
		partModel(context,PhoneProperty.MODEL);
		if(PhoneProperty.instance().getDeviceType()==null){
			// partMatchParse only ever sets the part-match flag to true, so a true left by an
			// earlier call still counts here; it also writes the part-match preferences when it
			// matches.
			partMatchParse(context, PhoneProperty.MANUFACTURER, PhoneProperty.MODEL);
			if (!PhoneProperty.instance().isPartMatch()) {
				// The hardware test is reached only for non-adaptive devices on platforms with
				// SurfaceTexture; every other unlisted, unmatched device is unsupported. With &&,
				// memory and then CPU are read only when the earlier tests pass.
				if(!PhoneProperty.instance().isAdaptive() && ApiHelper.HAS_SURFACE_TEXTURE){
					// The screen must have more than 153600 pixels (320*480). For example, 480x800
					// gives 384000 and passes, while 320x480 fails. Memory must be at least 512
					// MB and the CPU maximum frequency at least 800000.
					if(width*height > SMALL_DISPLAYPIXELS 
							&& getTotalMemory() >= NORMAL_MIN_MEMORY 
							&& Long.parseLong(getMaxCpuFreq())>=NORMAL_MIN_CPU)
						return true;
					else 
						return false;
				}else{
					return false; // 不支持
				}
			}
		}
		
		// Reached when a device type was found or the part match succeeded.
		return true;
	}

	/**
	 * 根据屏幕像素、内存和CPU频率决定是否关闭前置滤镜
	 * 
	 * @param width
	 * @param height
	 */
	public static void displayParse(int width, int height) {
		// Only non-adaptive devices are checked, and this can only close the filter, never open it
		// again. Example: 320x480 gives 153600, inside the small band, so memory under 256 MB or
		// CPU under 600000 closes it; 480x854 gives 409920, in the normal band with 512 MB and
		// 800000 as limits. Sizes strictly between 153600 and 384000 are left alone.
		if(!PhoneProperty.instance().isAdaptive()){
			// With ||, the CPU read, which starts a process, runs only when memory is not already
			// under the limit.
			if(width*height <= SMALL_DISPLAYPIXELS 
					&& (getTotalMemory() < SMALL_MIN_MEMORY || Long.parseLong(getMaxCpuFreq())< SMALL_MIN_CPU)){
					PhoneProperty.instance().setCloseFrontFilter(true); //强制不打开filter（太耗系统资源了）
			}
			if(width*height >= NORMAL_DISPLAYPIXELS 
					&& (getTotalMemory() < NORMAL_MIN_MEMORY || Long.parseLong(getMaxCpuFreq())< NORMAL_MIN_CPU)){
					PhoneProperty.instance().setCloseFrontFilter(true); //强制不打开filter（太耗系统资源了）
			}
		}
	}

	/**
	 * 修改配置中的字段
	 * @param context
	 * @param field
	 * @param value
	 */
	public static void changeSharedPreferencesField(Context context, String field,
			String value) {
		// Each call opens its own editor and commits synchronously, so several calls in a row mean
		// several disk writes.
		SharedPreferences sp = context.getSharedPreferences(DEVICECONFIG_PREFERENCE,
				Context.MODE_PRIVATE);
		Editor editor2 = sp.edit();
		editor2.putString(field, value);
		editor2.commit();
	}

	/**
	 * Looks for start tags whose name occurs inside the manufacturer string and whose model list
	 * has an entry found inside the model. Unlike partModel it keeps scanning after a match, and
	 * it never sets the flag to false, so an earlier true survives.
	 */
	public static void partMatchParse(Context context, String manufacturer,
			String model) {
		PhoneProperty phoneproperty = PhoneProperty.instance();
		try {
			InputStream inputStream = context.getResources().openRawResource(
					R.raw.qvip_emoji_partmatch);
			String result = readStream(inputStream);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(result));
			// 读取当前节点的事件Type
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// 标签开始 解析标签
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String currentTag = xmlPullParser.getName();
					// The tag name is matched as a substring of the manufacturer: a tag "ab"
					// matches the manufacturer "xaby", not the other way round.
					if (manufacturer.contains(currentTag)) {
						if (xmlPullParser.getAttributeValue(null,
								DEVICE_MODEL) != null) {
							TSLog.i("model");
							String temp = xmlPullParser.getAttributeValue(null,
									DEVICE_MODEL);
							if (temp.contains(",")) {
								String[] split = temp.split(",");
								for (int i = 0; i < split.length; i++) {
									// Every list entry is tested, so several entries may match;
									// the flag simply stays true.
									if (model.contains(split[i])) {
										phoneproperty.setPartMatch(true);
									}
								}
							} else {
								if (model.contains(temp)) {
									phoneproperty.setPartMatch(true);
								}
							}
						}
					}
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 部分匹配时保存标记，并打开前置滤镜
		if (phoneproperty.isPartMatch()) {
			// Stored as strings so sharedPreferencesParse restores them; the close-front-filter
			// preference is set to false here while the PhoneProperty field itself is left
			// untouched.
			changeSharedPreferencesField(context, PARTMATCH, TRUE);
			changeSharedPreferencesField(context, CLOSEFRONTFILTER, FALSE);
		}
	}

	/**
	 * Needs partModel to have set a device type; with none it does nothing and writes nothing. It
	 * finds each tag whose name equals that type, applies every attribute present to PhoneProperty
	 * and queues the raw text under the same key in one editor. If several tags share the name,
	 * later ones overwrite earlier values.
	 */
	public static void perfectMatchParse(Context context) {
		PhoneProperty phoneproperty = PhoneProperty.instance();
		if(phoneproperty.getDeviceType()!= null){
			
			SharedPreferences sp = context.getSharedPreferences(
					DEVICECONFIG_PREFERENCE, Context.MODE_PRIVATE);
			// One editor collects all values so they are committed together at the end.
			Editor editor = sp.edit();
			
			try {
				InputStream inputStream = context.getResources().openRawResource(
						R.raw.qvip_emoji_devicetype);
				String result = readStream(inputStream);
	
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlPullParser = factory.newPullParser();
				xmlPullParser.setInput(new StringReader(result));
				// 读取当前节点的事件Type
				int eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// 标签开始 解析标签
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String currentTag = xmlPullParser.getName();
						// Exact equality here, unlike the substring tests in the other two
						// parsers, because the device type is already a tag name from the model
						// XML.
						if (phoneproperty.getDeviceType().equals(currentTag)) {
							// Boolean attributes: equals(TRUE) turns anything but exact "true"
							// into false, while the raw text is stored, so a later reload reaches
							// the same result.
							if (xmlPullParser.getAttributeValue(null, SUPPORTAUTOFOCUS) != null) {
								TSLog.i(SUPPORTAUTOFOCUS);
								phoneproperty.setSupportAutoFocus(xmlPullParser.getAttributeValue(
										null, SUPPORTAUTOFOCUS).equals(TRUE));
								editor.putString(SUPPORTAUTOFOCUS, xmlPullParser.getAttributeValue(
										null, SUPPORTAUTOFOCUS));
							}
							if (xmlPullParser.getAttributeValue(null, CLOSEFRONTFILTER) != null) {
								TSLog.i(CLOSEFRONTFILTER);
								phoneproperty.setCloseFrontFilter(xmlPullParser.getAttributeValue(null, CLOSEFRONTFILTER)
										.equals(TRUE));
								editor.putString(CLOSEFRONTFILTER, xmlPullParser.getAttributeValue(null, CLOSEFRONTFILTER));
							}
							if (xmlPullParser.getAttributeValue(null, USEORIGINALCAMERA) != null) {
								TSLog.i(USEORIGINALCAMERA);
								phoneproperty.setUseOriginalCamera(xmlPullParser.getAttributeValue(null, USEORIGINALCAMERA).equals(
										TRUE));
								editor.putString(USEORIGINALCAMERA, xmlPullParser.getAttributeValue(null, USEORIGINALCAMERA));
							}
							if (xmlPullParser.getAttributeValue(null, MIRRORFRONTCAMERA) != null) {
								TSLog.i(MIRRORFRONTCAMERA);
	
								phoneproperty
										.setMirrorFrontCamera(xmlPullParser.getAttributeValue(null,
												MIRRORFRONTCAMERA).equals(TRUE));
								editor.putString(MIRRORFRONTCAMERA,xmlPullParser.getAttributeValue(null,
												MIRRORFRONTCAMERA));
							}
							if (xmlPullParser.getAttributeValue(null, NOTUSESURFACETEXTURE) != null) {
								TSLog.i(NOTUSESURFACETEXTURE);
								phoneproperty
										.setNotUseSurfaceTexture(xmlPullParser
												.getAttributeValue(null,NOTUSESURFACETEXTURE).equals(TRUE));
								editor.putString(NOTUSESURFACETEXTURE,
										xmlPullParser.getAttributeValue(null,NOTUSESURFACETEXTURE));
							}
							
							if (xmlPullParser.getAttributeValue(null,
									FRONTPREVIEWORIENTATION23) != null) {
								TSLog.i(FRONTPREVIEWORIENTATION23);
								// Numeric attributes: Integer.valueOf runs before putString, so
								// text that is not an integer throws, skips both the setter and
								// the stored value and leaves the earlier value in place; only
								// that one attribute is lost.
								try {
									phoneproperty
											.setFrontPreviewOrientation23(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	FRONTPREVIEWORIENTATION23)));
									editor.putString(FRONTPREVIEWORIENTATION23, 
										xmlPullParser.getAttributeValue(null,FRONTPREVIEWORIENTATION23));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser.getAttributeValue(null,
									PREVIEWORIENTATION23) != null) {
								TSLog.i(PREVIEWORIENTATION23);
								try {
									phoneproperty
											.setPreviewOrientation23(Integer
											.valueOf(xmlPullParser.getAttributeValue(null, PREVIEWORIENTATION23)));
									editor.putString(PREVIEWORIENTATION23,xmlPullParser.getAttributeValue(null, PREVIEWORIENTATION23));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser.getAttributeValue(null,
									BACKPHOTOROTATEDEGREE_40_0) != null) {
								TSLog.i(BACKPHOTOROTATEDEGREE_40_0);
								try {
									phoneproperty
											.setBackPhotoRotateDegree_40_0(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	BACKPHOTOROTATEDEGREE_40_0)));
									editor.putString(BACKPHOTOROTATEDEGREE_40_0, xmlPullParser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_0));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser.getAttributeValue(null,
									BACKPHOTOROTATEDEGREE_40_90) != null) {
								TSLog.i(BACKPHOTOROTATEDEGREE_40_90);
								try {
									phoneproperty
											.setBackPhotoRotateDegree_40_90(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	BACKPHOTOROTATEDEGREE_40_90)));
									editor.putString(BACKPHOTOROTATEDEGREE_40_90, xmlPullParser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_90));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser.getAttributeValue(null,
									BACKPHOTOROTATEDEGREE_40_180) != null) {
								TSLog.i(BACKPHOTOROTATEDEGREE_40_180);
								try {
									phoneproperty
											.setBackPhotoRotateDegree_40_180(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	BACKPHOTOROTATEDEGREE_40_180)));
									editor.putString(BACKPHOTOROTATEDEGREE_40_180, xmlPullParser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_180));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser.getAttributeValue(null,
									BACKPHOTOROTATEDEGREE_40_270) != null) {
								TSLog.i(BACKPHOTOROTATEDEGREE_40_270);
								try {
									phoneproperty
											.setBackPhotoRotateDegree_40_270(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	BACKPHOTOROTATEDEGREE_40_270)));
									editor.putString(BACKPHOTOROTATEDEGREE_40_270, xmlPullParser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_40_270));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser
									.getAttributeValue(null,
											FRONTPHOTOROTATEDEGREE_40_0) != null) {
								TSLog.i(FRONTPHOTOROTATEDEGREE_40_0);
								try {
									phoneproperty
											.setFrontPhotoRotateDegree_40_0(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	FRONTPHOTOROTATEDEGREE_40_0)));
									editor.putString(FRONTPHOTOROTATEDEGREE_40_0, xmlPullParser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_0));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser
									.getAttributeValue(null,
											FRONTPHOTOROTATEDEGREE_40_90) != null) {
								TSLog.i(FRONTPHOTOROTATEDEGREE_40_90);
								try {
									phoneproperty
											.setFrontPhotoRotateDegree_40_90(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	FRONTPHOTOROTATEDEGREE_40_90)));
									editor.putString(FRONTPHOTOROTATEDEGREE_40_90, xmlPullParser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_90));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser
									.getAttributeValue(null,
											FRONTPHOTOROTATEDEGREE_40_180) != null) {
								TSLog.i(FRONTPHOTOROTATEDEGREE_40_180);
								try {
									phoneproperty
											.setFrontPhotoRotateDegree_40_180(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	FRONTPHOTOROTATEDEGREE_40_180)));
									editor.putString(FRONTPHOTOROTATEDEGREE_40_180, xmlPullParser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_180));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser
									.getAttributeValue(null,
											FRONTPHOTOROTATEDEGREE_40_270) != null) {
								TSLog.i(FRONTPHOTOROTATEDEGREE_40_270);
								try {
									phoneproperty
											.setFrontPhotoRotateDegree_40_270(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	FRONTPHOTOROTATEDEGREE_40_270)));
									editor.putString(FRONTPHOTOROTATEDEGREE_40_270, xmlPullParser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_40_270));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							if (xmlPullParser
									.getAttributeValue(null,
											BACKPHOTOROTATEDEGREE_23_0) != null) {
								TSLog.i(BACKPHOTOROTATEDEGREE_23_0);
								try {
									phoneproperty
											.setBackPhotoRotateDegree_23_0(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	BACKPHOTOROTATEDEGREE_23_0)));
									editor.putString(BACKPHOTOROTATEDEGREE_23_0, xmlPullParser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_0));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser
									.getAttributeValue(null,
											BACKPHOTOROTATEDEGREE_23_90) != null) {
								TSLog.i(BACKPHOTOROTATEDEGREE_23_90);
								try {
									phoneproperty
											.setBackPhotoRotateDegree_23_90(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	BACKPHOTOROTATEDEGREE_23_90)));
									editor.putString(BACKPHOTOROTATEDEGREE_23_90, xmlPullParser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_90));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser
									.getAttributeValue(null,
											BACKPHOTOROTATEDEGREE_23_180) != null) {
								TSLog.i(BACKPHOTOROTATEDEGREE_23_180);
								try {
									phoneproperty
											.setBackPhotoRotateDegree_23_180(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	BACKPHOTOROTATEDEGREE_23_180)));
									editor.putString(BACKPHOTOROTATEDEGREE_23_180, xmlPullParser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_180));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser
									.getAttributeValue(null,
											BACKPHOTOROTATEDEGREE_23_270) != null) {
								TSLog.i(BACKPHOTOROTATEDEGREE_23_270);
								try {
									phoneproperty
											.setBackPhotoRotateDegree_23_270(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	BACKPHOTOROTATEDEGREE_23_270)));
									editor.putString(BACKPHOTOROTATEDEGREE_23_270, xmlPullParser.getAttributeValue(null, BACKPHOTOROTATEDEGREE_23_270));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser
									.getAttributeValue(null,
											FRONTPHOTOROTATEDEGREE_23_0) != null) {
								TSLog.i(FRONTPHOTOROTATEDEGREE_23_0);
								try {
									phoneproperty
											.setFrontPhotoRotateDegree_23_0(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	FRONTPHOTOROTATEDEGREE_23_0)));
									editor.putString(FRONTPHOTOROTATEDEGREE_23_0, xmlPullParser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_0));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser
									.getAttributeValue(null,
											FRONTPHOTOROTATEDEGREE_23_90) != null) {
								TSLog.i(FRONTPHOTOROTATEDEGREE_23_90);
								try {
									phoneproperty
											.setFrontPhotoRotateDegree_23_90(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	FRONTPHOTOROTATEDEGREE_23_90)));
									editor.putString(FRONTPHOTOROTATEDEGREE_23_90, xmlPullParser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_90));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser
									.getAttributeValue(null,
											FRONTPHOTOROTATEDEGREE_23_180) != null) {
								TSLog.i(FRONTPHOTOROTATEDEGREE_23_180);
								try {
									phoneproperty
											.setFrontPhotoRotateDegree_23_180(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	FRONTPHOTOROTATEDEGREE_23_180)));
									editor.putString(FRONTPHOTOROTATEDEGREE_23_180, xmlPullParser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_180));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (xmlPullParser
									.getAttributeValue(null,
											FRONTPHOTOROTATEDEGREE_23_270) != null) {
								TSLog.i(FRONTPHOTOROTATEDEGREE_23_270);
								try {
									phoneproperty
											.setFrontPhotoRotateDegree_23_270(Integer
													.valueOf(xmlPullParser
															.getAttributeValue(
																	null,
																	FRONTPHOTOROTATEDEGREE_23_270)));
									editor.putString(FRONTPHOTOROTATEDEGREE_23_270, xmlPullParser.getAttributeValue(null, FRONTPHOTOROTATEDEGREE_23_270));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					// Same fallthrough as in partModel: the matched tag's handling ends here and
					// the loop advances.
					default:
						break;
					}
					eventType = xmlPullParser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 保存自己的标记，
			editor.putBoolean(DEVICECONFIG_SAVED, true);
			// The saved flag and the device type are committed even when parsing threw, together
			// with whatever attributes were queued before the error.
			editor.putString(DEVICETYPE, phoneproperty.getDeviceType());
			// 提交
			editor.commit();
		}
	}

	/**
	 * Reads the whole stream one byte at a time into memory and decodes it with the platform
	 * default charset. On a read error the result stays empty, because it is assigned only after
	 * the loop finishes.
	 */
	private static String readStream(InputStream is) {
		String result = "";
		// The stream is closed here, as each caller opens it only to read it through.
		try (is) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int i = -1;

			while ((i = is.read()) != -1) {
				bos.write(i);
			}

			result = bos.toString();
		} catch (IOException e) {
		}
		return result;
	}

	public static void initPictureSize() {

	}

	/**
	 * 从sharedpreference读取已经保存好的值
	 * 
	 * @param context
	 */
	public static void sharedPreferencesParse(Context context) {
		// Restores what perfectMatchParse and partMatchParse stored. The device type is always
		// overwritten, with null if nothing was saved; every other field changes only when its key
		// is present, so absent keys keep PhoneProperty's current values.
		SharedPreferences sp = context.getSharedPreferences(
				DEVICECONFIG_PREFERENCE, Context.MODE_PRIVATE);
		PhoneProperty phoneproperty = PhoneProperty.instance();
		phoneproperty.setDeviceType(sp.getString("devicetype", null));
		// Keys are fetched twice, once to test for null and once to convert.
		if (sp.getString(PARTMATCH, null) != null) {
			TSLog.i(PARTMATCH);
			phoneproperty.setPartMatch(sp.getString(PARTMATCH, null).equals(
					TRUE));
		}
		if (sp.getString(SUPPORTAUTOFOCUS, null) != null) {
			TSLog.i(SUPPORTAUTOFOCUS);
			phoneproperty.setSupportAutoFocus(sp.getString(SUPPORTAUTOFOCUS,
					null).equals(TRUE));
		}
		if (sp.getString(CLOSEFRONTFILTER, null) != null) {
			TSLog.i(CLOSEFRONTFILTER);

			phoneproperty.setCloseFrontFilter(sp.getString(CLOSEFRONTFILTER,
					null).equals(TRUE));
		}
		if (sp.getString(ZOOMSUPPORT, null) != null) {
			TSLog.i(ZOOMSUPPORT);
			
			phoneproperty.setZoomSupport(sp.getString(ZOOMSUPPORT, null)
					.equals(TRUE));
		}

		if (sp.getString(USEORIGINALCAMERA, null) != null) {
			TSLog.i(USEORIGINALCAMERA);
			
			phoneproperty.setUseOriginalCamera(sp.getString(USEORIGINALCAMERA,
					null).equals(TRUE));
		}
		if (sp.getString(MIRRORFRONTCAMERA, null) != null) {
			TSLog.i(MIRRORFRONTCAMERA);

			phoneproperty.setMirrorFrontCamera(sp.getString(MIRRORFRONTCAMERA,
					null).equals(TRUE));
		}
		if (sp.getString(NOTUSESURFACETEXTURE, null) != null) {
			
			TSLog.i(NOTUSESURFACETEXTURE);
			phoneproperty.setNotUseSurfaceTexture(sp.getString(
					NOTUSESURFACETEXTURE, null).equals(TRUE));
		}
		
		// Integer fields: a stored value that does not parse is logged and skipped, leaving the
		// field as it was.
		if (sp.getString(PREVIEWORIENTATION23, null) != null) {
			TSLog.i(PREVIEWORIENTATION23);
			try {
				phoneproperty.setPreviewOrientation23(Integer.valueOf(sp
						.getString(PREVIEWORIENTATION23, null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (sp.getString(FRONTPREVIEWORIENTATION23, null) != null) {
			TSLog.i(FRONTPREVIEWORIENTATION23);
			try {
				phoneproperty.setFrontPreviewOrientation23(Integer.valueOf(sp
						.getString(FRONTPREVIEWORIENTATION23, null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(BACKPHOTOROTATEDEGREE_40_0, null) != null) {
			TSLog.i(BACKPHOTOROTATEDEGREE_40_0);
			try {
				phoneproperty.setBackPhotoRotateDegree_40_0(Integer.valueOf(sp
						.getString(BACKPHOTOROTATEDEGREE_40_0, null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(BACKPHOTOROTATEDEGREE_40_90, null) != null) {
			TSLog.i(BACKPHOTOROTATEDEGREE_40_90);
			try {
				phoneproperty.setBackPhotoRotateDegree_40_90(Integer.valueOf(sp
						.getString(BACKPHOTOROTATEDEGREE_40_90, null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(BACKPHOTOROTATEDEGREE_40_180, null) != null) {
			TSLog.i(BACKPHOTOROTATEDEGREE_40_180);
			try {
				phoneproperty.setBackPhotoRotateDegree_40_180(Integer
						.valueOf(sp.getString(BACKPHOTOROTATEDEGREE_40_180,
								null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(BACKPHOTOROTATEDEGREE_40_270, null) != null) {
			TSLog.i(BACKPHOTOROTATEDEGREE_40_270);
			try {
				phoneproperty.setBackPhotoRotateDegree_40_270(Integer
						.valueOf(sp.getString(BACKPHOTOROTATEDEGREE_40_270,
								null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(FRONTPHOTOROTATEDEGREE_40_0, null) != null) {
			TSLog.i(FRONTPHOTOROTATEDEGREE_40_0);
			try {
				phoneproperty.setFrontPhotoRotateDegree_40_0(Integer
						.valueOf(sp.getString(FRONTPHOTOROTATEDEGREE_40_0,
								null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(FRONTPHOTOROTATEDEGREE_40_90, null) != null) {
			TSLog.i(FRONTPHOTOROTATEDEGREE_40_90);
			try {
				phoneproperty.setFrontPhotoRotateDegree_40_90(Integer
						.valueOf(sp.getString(FRONTPHOTOROTATEDEGREE_40_90,
								null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(FRONTPHOTOROTATEDEGREE_40_180, null) != null) {
			TSLog.i(FRONTPHOTOROTATEDEGREE_40_180);
			try {
				phoneproperty.setFrontPhotoRotateDegree_40_180(Integer
						.valueOf(sp.getString(FRONTPHOTOROTATEDEGREE_40_180,
								null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(FRONTPHOTOROTATEDEGREE_40_270, null) != null) {
			TSLog.i(FRONTPHOTOROTATEDEGREE_40_270);
			try {
				phoneproperty.setFrontPhotoRotateDegree_40_270(Integer
						.valueOf(sp.getString(FRONTPHOTOROTATEDEGREE_40_270,
								null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(BACKPHOTOROTATEDEGREE_23_0, null) != null) {
			TSLog.i(BACKPHOTOROTATEDEGREE_23_0);
			try {
				phoneproperty.setBackPhotoRotateDegree_23_0(Integer.valueOf(sp
						.getString(BACKPHOTOROTATEDEGREE_23_0, null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(BACKPHOTOROTATEDEGREE_23_90, null) != null) {
			TSLog.i(BACKPHOTOROTATEDEGREE_23_90);
			try {
				phoneproperty.setBackPhotoRotateDegree_23_90(Integer.valueOf(sp
						.getString(BACKPHOTOROTATEDEGREE_23_90, null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(BACKPHOTOROTATEDEGREE_23_180, null) != null) {
			TSLog.i(BACKPHOTOROTATEDEGREE_23_180);
			try {
				phoneproperty.setBackPhotoRotateDegree_23_180(Integer.valueOf(sp
								.getString(BACKPHOTOROTATEDEGREE_23_180,null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(BACKPHOTOROTATEDEGREE_23_270, null) != null) {
			TSLog.i(BACKPHOTOROTATEDEGREE_23_270);
			try {
				phoneproperty					.setBackPhotoRotateDegree_23_270(Integer
					.valueOf(sp.getString(BACKPHOTOROTATEDEGREE_23_270, null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(FRONTPHOTOROTATEDEGREE_23_0, null) != null) {
			TSLog.i(FRONTPHOTOROTATEDEGREE_23_0);
			try {
				phoneproperty.setFrontPhotoRotateDegree_23_0(Integer.valueOf(sp
						.getString(FRONTPHOTOROTATEDEGREE_23_0, null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(FRONTPHOTOROTATEDEGREE_23_90, null) != null) {
			TSLog.i(FRONTPHOTOROTATEDEGREE_23_90);
			try {
				phoneproperty.setFrontPhotoRotateDegree_23_90(Integer.valueOf(sp
								.getString(FRONTPHOTOROTATEDEGREE_23_90,null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(FRONTPHOTOROTATEDEGREE_23_180, null) != null) {
			TSLog.i(FRONTPHOTOROTATEDEGREE_23_180);
			try {
				phoneproperty.setFrontPhotoRotateDegree_23_180(Integer.valueOf(sp
						.getString(FRONTPHOTOROTATEDEGREE_23_180, null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sp.getString(FRONTPHOTOROTATEDEGREE_23_270, null) != null) {
			TSLog.i(FRONTPHOTOROTATEDEGREE_23_270);
			try {
				phoneproperty
						.setFrontPhotoRotateDegree_23_270(Integer.valueOf(sp
								.getString(FRONTPHOTOROTATEDEGREE_23_270, null)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *  根据纹理尺寸、CPU及内存值来强制使用无滤镜
	 *  
	 * @param textureWidth
	 * @param textureHeight
	 * @param context
	 */
	public static void closeFrontFilter(int textureWidth, int textureHeight,Context context){
		// Same thresholds as isDeviceSupport, applied here to the texture size, with the outcome
		// both set and saved. Example: a 640x480 texture gives 307200, above 153600, so with 1024
		// MB and a CPU of 1200000 the filter stays open. Failing any test also turns off
		// SurfaceTexture use. Nothing happens for adaptive devices or without SurfaceTexture.
		if(!PhoneProperty.instance().isAdaptive()){
			if(ApiHelper.HAS_SURFACE_TEXTURE){
				if(textureWidth*textureHeight > SMALL_DISPLAYPIXELS 
						&& getTotalMemory() >= NORMAL_MIN_MEMORY 
						&& Long.parseLong(getMaxCpuFreq())>=NORMAL_MIN_CPU){
					// The string "false" equals FALSE, so sharedPreferencesParse reads it back as
					// open.
					PhoneProperty.instance().setCloseFrontFilter(false);
					changeSharedPreferencesField(context, CLOSEFRONTFILTER,"false");
				} 
				 else {
					PhoneProperty.instance().setCloseFrontFilter(true);
					PhoneProperty.instance().setNotUseSurfaceTexture(true);
					changeSharedPreferencesField(context, NOTUSESURFACETEXTURE, "true");
					changeSharedPreferencesField(context, CLOSEFRONTFILTER, "true");
				}
			}
		}
	}
	
	/***
	 * 获取APP版本号
	 * @param ctx
	 * @return
	 */
	public static String getAppVersionName(Context ctx) {
		// Returns the package's versionName, or an empty string if it is null or empty or if the
		// lookup throws.
		String version = "";
		
		try {
			PackageManager packageManager = ctx.getPackageManager();
			// 0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					ctx.getPackageName(), 0);
			version = packInfo.versionName;
			if (version == null || version.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return version;
	}
	
	/**
	 * 字符数据写到文件里
	 */ 
	public static void writeFileData(Context context,String fileName,String message){ 
		try{ 
			// MODE_PRIVATE replaces any earlier content of the file; the bytes use the platform
			// default charset, while readFileData decodes them as UTF-8.
			FileOutputStream fout =context.openFileOutput(fileName,Context.MODE_PRIVATE); 
			byte [] bytes =message.getBytes(); 
			fout.write(bytes); 
			fout.close(); 
		} catch(Exception e){   e.printStackTrace(); } 
	}  

	//读取应用私有目录下指定文件的内容 
	public static String readFileData(Context context,String fileName) { 
		// Returns an empty string when the file is missing or reading fails.
		String result="";
		try{ 
			FileInputStream fin = context.openFileInput(fileName); 
			// The buffer is sized from available() and filled with a single read call.
			int length = fin.available(); 
			byte [] buffer = new byte[length]; 
			fin.read(buffer); 
			result = EncodingUtils.getString(buffer,"UTF-8"); 
			fin.close(); 
		}   catch(Exception e){ 
			e.printStackTrace(); 
		} 
		return result; 
	} 
	
	/**
	 * 通过反射调用Process.readProcLines读取/proc/meminfo来获取系统的总内存大小
	 * 
	 * @return
	 */
	public static long getTotalMemory() {
		// Calls android.os.Process.readProcLines by reflection on /proc/meminfo with four labels
		// and a slot for each. The slots are treated as kilobytes, the unit /proc/meminfo uses, so
		// MemTotal divided by 1024 gives megabytes: 1048576 kB becomes 1024. The caught reflection
		// errors leave the result at 0.
		long totalMemorySize = 0;

		try {
			Method readProcLines = Class.forName("android.os.Process")
					.getMethod("readProcLines", String.class,
							String[].class, long[].class);

			Object[] args = new Object[3];
			args[0] = "/proc/meminfo";

			String[] strMemInfo = new String[] { "MemTotal:", "MemFree:",
					"Buffers:", "Cached:" };
			args[1] = strMemInfo;

			long[] lSystemInfo = new long[strMemInfo.length];
			// These preset values remain only if the call leaves the slots alone; the first one
			// then gives 30/1024, which is 0 in long division.
			lSystemInfo[0] = 30L;
			lSystemInfo[1] = -30L;
			args[2] = lSystemInfo;

			if (readProcLines != null) {
				readProcLines.invoke(null, args);
				for (int i = 0; i < lSystemInfo.length; i++) {
					// Logs each field in megabytes; only MemTotal is used for the result.
					Log.d("GetFreeMem", strMemInfo[i] + " : " + lSystemInfo[i]/1024);
				}
			}
			
			totalMemorySize = lSystemInfo[0];
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return totalMemorySize/1024;	//M
	}
	
	/**
	 * 获取CPU 最大频率
	 * 
	 * @return cpuinfo_max_freq 的内容, or "0" when it cannot be read
	 */
	public static String getMaxCpuFreq() {
		// Starts a cat process on cpu0's cpuinfo_max_freq and collects its output in 24-byte
		// chunks; callers parse the result with Long.parseLong.
		String result = "";
		ProcessBuilder cmd;
		Process process = null;
		try {
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);
			process = cmd.start();
			InputStream in = process.getInputStream();
			// Each chunk is decoded in full, so a short read leaves zero bytes after the text; the
			// later trim strips these, since they are below the space character.
			byte[] re = new byte[24];
			while (in.read(re) != -1) {
				result = result + new String(re);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			// Any partial output is dropped on error, so the method falls back to "0".
			result = "";
		} finally {
			// destroy also closes the process's streams, its error stream among them
			if (process != null) {
				process.destroy();
			}
		}
		// A device without the file prints nothing; that counts as 0 for the callers' parseLong.
		result = result.trim();
		return result.length() > 0 ? result : "0";
	}

}

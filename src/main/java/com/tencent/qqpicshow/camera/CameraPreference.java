/*
 * Persists camera settings in a named PreferenceStore obtained in the constructor: the selected
 * camera id, a flash mode and proportion type for each camera, rotation calibration offsets for
 * preview and photo on front and back cameras, the current suite and a picture size level. Numbers
 * are stored as longs and narrowed to int on read, so each getter returns its default until the
 * matching setter has run. Per-camera keys come from two-element arrays indexed by camera id, so
 * those methods accept only ids 0 and 1.
 */
package com.tencent.qqpicshow.camera;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.snslib.util.BitmapUtil.Size;

public class CameraPreference {
	/**
	 * Picture size levels; getPictureSize turns LOW, MIDDLE and anything else into 480x640,
	 * 600x800 and 768x1024.
	 */
	public static final int LOW = 0;
	public static final int MIDDLE = 1;
	public static final int HIGH = 2;
	
	private static final String PREF_NAME = "camera";
	/**
	 * Indexed by camera id; any id other than 0 or 1 throws ArrayIndexOutOfBoundsException in
	 * getFlashMode and setFlashMode.
	 */
	private static final String[] KEY_FLASHMODE = new String[] {"flashmode0", "flashmode1"};
	private static final String KEY_ID = "id";
	/**
	 * Indexed by camera id in the same way as KEY_FLASHMODE.
	 */
	private static final String[] KEY_PROP = new String[] {"proportion0", "proportion1"};
	private static final String KEY_CALIB_FRONT = "calib_front";
	private static final String KEY_CALIB_BACK = "calib_back";
	private static final String KEY_CALIB_PHOTO_FRONT = "calib_photo_front";
	private static final String KEY_CALIB_PHOTO_BACK = "calib_photo_back";
	private static final String KEY_CURRENTSUITE = "currentsuite";
	private static final String KEY_PICTURELEVEL = "picturelevel";
	
	private PreferenceStore ps;

	public CameraPreference() {
		ps = PreferenceManager.getPreferenceStoreByName(PREF_NAME);
	}
	
	public int getCalib(boolean front) {		
		// An unset calibration reads as 0 degrees, so there is no offset until setCalib has stored
		// one.
		return (int)(front ? ps.getLong(KEY_CALIB_FRONT, 0) : ps.getLong(KEY_CALIB_BACK, 0));
	}
	
	public int getCalibPhoto(boolean front) {
		return (int)(front ? ps.getLong(KEY_CALIB_PHOTO_FRONT, 0) : ps.getLong(KEY_CALIB_PHOTO_BACK, 0));
	}
	
	public int getCameraId() {
		return (int)ps.getLong(KEY_ID, 0);
	}
	
	public int getCurrentSuite() {
		// Returns -1 until a suite has been stored.
		return (int)ps.getLong(KEY_CURRENTSUITE, -1);
	}
	
	public String getFlashMode(int cameraid) {
		// Returns null when no flash mode has been stored for this camera.
		return ps.get(KEY_FLASHMODE[cameraid], null);
	}
	
	public int getPictureLevel() {
		// The default depends on the device. If middle sizes are unusable the default is LOW;
		// otherwise, if large sizes are unusable, it is MIDDLE; otherwise it is HIGH. A stored
		// level overrides the default whatever those flags say.
		long defaultLevel = HIGH;
		if(Configuration.cannotUseMiddlePhotoSize())
			defaultLevel = LOW;
		else if(Configuration.cannotUseLargePhotoSize())
			defaultLevel = MIDDLE;
		return (int)ps.getLong(KEY_PICTURELEVEL, defaultLevel);
	}
	
	public Size getPictureSize() {
		Size size = null;
		// Any level other than LOW or MIDDLE, including out-of-range stored values, maps to the
		// largest size.
		switch(getPictureLevel()) {
		case LOW:
			size = new Size(480, 640);
			break;
		case MIDDLE:
			size = new Size(600, 800);
			break;
		default:
			size = new Size(768, 1024);
		}
		
		return size;
	}
	
	public int getPropType(int cameraid) {
		// Proportion type defaults to 1 when nothing is stored for this camera.
		return (int)ps.getLong(KEY_PROP[cameraid], 1);
	}
	
	public void setCalib(boolean front, int calib) {
		if(front)
			ps.putLong(KEY_CALIB_FRONT, calib);
		else
			ps.putLong(KEY_CALIB_BACK, calib);
	}
	
	public void setCalibPhoto(boolean front, int calib) {
		if(front)
			ps.putLong(KEY_CALIB_PHOTO_FRONT, calib);
		else
			ps.putLong(KEY_CALIB_PHOTO_BACK, calib);
	}
	
	public void setCameraId(int cameraid) {
		ps.putLong(KEY_ID, cameraid);
	}
	
	public void setCurrentSuite(int suiteid) {
		ps.putLong(KEY_CURRENTSUITE, suiteid);		
	}
	
	public void setFlashMode(int cameraid, String flashmode) {
		ps.put(KEY_FLASHMODE[cameraid], flashmode);
	}
	
	public void setPictureLevel(int level) {
		ps.putLong(KEY_PICTURELEVEL, level);
	}
	
	public void setPropType(int cameraid, int proptype) {
		ps.putLong(KEY_PROP[cameraid], proptype);
	}
}

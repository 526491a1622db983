/*
 * Stores per-device camera settings in one lazily created singleton: lowercase build identifiers,
 * capability flags, preview orientations and sixteen photo rotation degrees. Values start at their
 * field defaults and change only through the setters. Several getters combine a stored flag with
 * ApiHelper capability constants, so a getter can report something other than what was last set.
 * setDeviceType and setPartMatch each also change a second field, so the order of calls matters.
 * DeviceAdapter reads the rotation and preview values from here.
 */
package com.tencent.snslib.camera.device;

import com.tencent.snslib.camera.ApiHelper;

public class PhoneProperty {
	private static final String TAG = "PhoneProperty";

	/**
	 * Lowercase copies of the Build values, taken once when the class loads.
	 */
	public static final String MODEL = android.os.Build.MODEL.toLowerCase();
	public static final String DEVICE = android.os.Build.DEVICE.toLowerCase();
	public static final String MANUFACTURER = android.os.Build.MANUFACTURER.toLowerCase();

	/**
	 * Created on the first instance() call and kept for the life of the process.
	 */
	private static PhoneProperty phoneProperty = null;
	private boolean showLog = true;
	private String deviceType = null;
	/**
	 * True only while deviceType is non-null; only setDeviceType writes it, and isAdaptive() also
	 * ORs in partMatch.
	 */
	private boolean isAdaptive = false;
	private boolean partMatch = false;

	/**
	 * supportAutoFocus and zoomSupport start true, while the other flags start false.
	 */
	private boolean supportAutoFocus = true;
	private boolean closeFrontFilter = false;
	private boolean zoomSupport = true;
	private boolean useOriginalCamera = false;
	private boolean mirrorFrontCamera = false;

	/**
	 * Preview orientations exist only in the _23 form, and DeviceAdapter returns them whatever the
	 * surface texture support.
	 */
	private int previewOrientation23 = 0;
	private int frontPreviewOrientation23 = 0;

	/**
	 * Rotation degrees by facing and orientation. DeviceAdapter reads this _40 group directly when
	 * HAS_SURFACE_TEXTURE is set, and as a fallback otherwise.
	 */
	private int backPhotoRotateDegree_40_0 = 0;
	private int backPhotoRotateDegree_40_90 = 0;
	private int backPhotoRotateDegree_40_180 = 0;
	private int backPhotoRotateDegree_40_270 = 0;

	private int frontPhotoRotateDegree_40_0 = 0;
	private int frontPhotoRotateDegree_40_90 = 0;
	private int frontPhotoRotateDegree_40_180 = 0;
	private int frontPhotoRotateDegree_40_270 = 0;

	/**
	 * The _23 group is read when HAS_SURFACE_TEXTURE is false. DeviceAdapter treats a 0 here as
	 * unset and replaces it with the matching _40 value.
	 */
	private int backPhotoRotateDegree_23_0 = 0;
	private int backPhotoRotateDegree_23_90 = 0;
	private int backPhotoRotateDegree_23_180 = 0;
	private int backPhotoRotateDegree_23_270 = 0;

	private int frontPhotoRotateDegree_23_0 = 0;
	private int frontPhotoRotateDegree_23_90 = 0;
	private int frontPhotoRotateDegree_23_180 = 0;
	private int frontPhotoRotateDegree_23_270 = 0;
	
	private boolean notUseSurfaceTexture = false;

	private PhoneProperty() {

	}

	/**
	 * Creates the instance on the first call, so it never returns null. All fields then hold their
	 * declared defaults until setters run.
	 */
	public static PhoneProperty instance() {
		if (phoneProperty == null)
			phoneProperty = new PhoneProperty();
		return phoneProperty;
	}

	public int getBackPhotoRotateDegree_23_0() {
		return backPhotoRotateDegree_23_0;
	}

	public int getBackPhotoRotateDegree_23_180() {
		return backPhotoRotateDegree_23_180;
	}

	public int getBackPhotoRotateDegree_23_270() {
		return backPhotoRotateDegree_23_270;
	}

	public int getBackPhotoRotateDegree_23_90() {
		return backPhotoRotateDegree_23_90;
	}

	public int getBackPhotoRotateDegree_40_0() {
		return backPhotoRotateDegree_40_0;
	}

	public int getBackPhotoRotateDegree_40_180() {
		return backPhotoRotateDegree_40_180;
	}

	public int getBackPhotoRotateDegree_40_270() {
		return backPhotoRotateDegree_40_270;
	}

	public int getBackPhotoRotateDegree_40_90() {
		return backPhotoRotateDegree_40_90;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public int getFrontPhotoRotateDegree_23_0() {
		return frontPhotoRotateDegree_23_0;
	}

	public int getFrontPhotoRotateDegree_23_180() {
		return frontPhotoRotateDegree_23_180;
	}

	public int getFrontPhotoRotateDegree_23_270() {
		return frontPhotoRotateDegree_23_270;
	}

	public int getFrontPhotoRotateDegree_23_90() {
		return frontPhotoRotateDegree_23_90;
	}

	public int getFrontPhotoRotateDegree_40_0() {
		return frontPhotoRotateDegree_40_0;
	}

	public int getFrontPhotoRotateDegree_40_180() {
		return frontPhotoRotateDegree_40_180;
	}

	public int getFrontPhotoRotateDegree_40_270() {
		return frontPhotoRotateDegree_40_270;
	}

	public int getFrontPhotoRotateDegree_40_90() {
		return frontPhotoRotateDegree_40_90;
	}
	
	public int getFrontPreviewOrientation23() {
		return frontPreviewOrientation23;
	}

	/**
	 * Returns the same field as isPartMatch.
	 */
	public boolean getPartMatch() {
		return partMatch;
	}
	
	public int getPreviewOrientation23() {
		return previewOrientation23;
	}
	
	/**
	 * A partial match counts as adaptive even with no device type: deviceType null and partMatch
	 * true returns true.
	 */
	public boolean isAdaptive() {
		return isAdaptive || partMatch;
	}

	public boolean isCloseFrontFilter() {
		// Reports the filter as closed whenever ApiHelper.HAS_CAMERAINFO is false, whatever the
		// stored flag holds.
		return closeFrontFilter||!ApiHelper.HAS_CAMERAINFO;
	}
	
	public boolean isMirrorFrontCamera() {
		return mirrorFrontCamera;
	}
	
	public boolean isNotUseSurfaceTexture() {
		return notUseSurfaceTexture;
	}

	public void setNotUseSurfaceTexture(boolean notUseSurfaceTexture) {
		this.notUseSurfaceTexture = notUseSurfaceTexture;
	}

	public boolean isPartMatch() {
		return partMatch;
	}

	public boolean isSupportAutoFocus() {
		// Autofocus is reported only when both the stored flag and ApiHelper.HAS_CAMERAINFO are
		// true.
		return supportAutoFocus && ApiHelper.HAS_CAMERAINFO;
	}

	public boolean isUseOriginalCamera() {
		// Always false when ApiHelper.HAS_SURFACE_TEXTURE is set, whatever was stored.
		return useOriginalCamera && !ApiHelper.HAS_SURFACE_TEXTURE;
	}

	public boolean isZoomSupport() {
		return zoomSupport;
	}

	public void setBackPhotoRotateDegree_23_0(int backPhotoRotateDegree_23_0) {
		this.backPhotoRotateDegree_23_0 = backPhotoRotateDegree_23_0;
	}

	public void setBackPhotoRotateDegree_23_180(int backPhotoRotateDegree_23_180) {
		this.backPhotoRotateDegree_23_180 = backPhotoRotateDegree_23_180;
	}

	public void setBackPhotoRotateDegree_23_270(int backPhotoRotateDegree_23_270) {
		this.backPhotoRotateDegree_23_270 = backPhotoRotateDegree_23_270;
	}

	public void setBackPhotoRotateDegree_23_90(int backPhotoRotateDegree_23_90) {
		this.backPhotoRotateDegree_23_90 = backPhotoRotateDegree_23_90;
	}

	public void setBackPhotoRotateDegree_40_0(int backPhotoRotateDegree_40_0) {
		this.backPhotoRotateDegree_40_0 = backPhotoRotateDegree_40_0;
	}

	public void setBackPhotoRotateDegree_40_180(int backPhotoRotateDegree_40_180) {
		this.backPhotoRotateDegree_40_180 = backPhotoRotateDegree_40_180;
	}

	public void setBackPhotoRotateDegree_40_270(int backPhotoRotateDegree_40_270) {
		this.backPhotoRotateDegree_40_270 = backPhotoRotateDegree_40_270;
	}

	public void setBackPhotoRotateDegree_40_90(int backPhotoRotateDegree_40_90) {
		this.backPhotoRotateDegree_40_90 = backPhotoRotateDegree_40_90;
	}

	public void setCloseFrontFilter(boolean closeFrontFilter) {
		this.closeFrontFilter = closeFrontFilter;
	}

	/**
	 * Keeps isAdaptive in step with deviceType: a non-null type sets it true and null sets it
	 * false.
	 */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
		if (deviceType == null) {
			isAdaptive = false;
		} else {
			isAdaptive = true;
		}

	}

	public void setFrontPhotoRotateDegree_23_0(int frontPhotoRotateDegree_23_0) {
		this.frontPhotoRotateDegree_23_0 = frontPhotoRotateDegree_23_0;
	}

	public void setFrontPhotoRotateDegree_23_180(int frontPhotoRotateDegree_23_180) {
		this.frontPhotoRotateDegree_23_180 = frontPhotoRotateDegree_23_180;
	}

	public void setFrontPhotoRotateDegree_23_270(int frontPhotoRotateDegree_23_270) {
		this.frontPhotoRotateDegree_23_270 = frontPhotoRotateDegree_23_270;
	}

	public void setFrontPhotoRotateDegree_23_90(int frontPhotoRotateDegree_23_90) {
		this.frontPhotoRotateDegree_23_90 = frontPhotoRotateDegree_23_90;
	}

	public void setFrontPhotoRotateDegree_40_0(int frontPhotoRotateDegree_40_0) {
		this.frontPhotoRotateDegree_40_0 = frontPhotoRotateDegree_40_0;
	}

	public void setFrontPhotoRotateDegree_40_180(int frontPhotoRotateDegree_40_180) {
		this.frontPhotoRotateDegree_40_180 = frontPhotoRotateDegree_40_180;
	}

	public void setFrontPhotoRotateDegree_40_270(int frontPhotoRotateDegree_40_270) {
		this.frontPhotoRotateDegree_40_270 = frontPhotoRotateDegree_40_270;
	}

	public void setFrontPhotoRotateDegree_40_90(int frontPhotoRotateDegree_40_90) {
		this.frontPhotoRotateDegree_40_90 = frontPhotoRotateDegree_40_90;
	}

	public void setFrontPreviewOrientation23(int frontPreviewOrientation23) {
		this.frontPreviewOrientation23 = frontPreviewOrientation23;
	}

	public void setMirrorFrontCamera(boolean mirrorFrontCamera) {
		this.mirrorFrontCamera = mirrorFrontCamera;
	}
	
	/**
	 * Also clears closeFrontFilter, so setCloseFrontFilter(true) followed by setPartMatch leaves
	 * the filter flag false. The filter flag survives only if it is set after the match flag.
	 */
	public void setPartMatch(boolean partMatch) {
		this.partMatch = partMatch;
		this.closeFrontFilter =false;
	}
	
	public void setPreviewOrientation23(int previewOrientation23) {
		this.previewOrientation23 = previewOrientation23;
	}

	public void setSupportAutoFocus(boolean supportAutoFocus) {
		this.supportAutoFocus = supportAutoFocus;
	}

	public void setUseOriginalCamera(boolean useOriginalCamera) {
		this.useOriginalCamera = useOriginalCamera;
	}

	public void setZoomSupport(boolean zoomSupport) {
		this.zoomSupport = zoomSupport;
	}
}

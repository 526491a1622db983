/*
 * Stand-in for the host's upload SDK, written from the plug-in's calls: the tasks, actions and
 * callbacks that the plug-in uses, run against UploadServer, an upload server inside the process.
 */
package com.tencent.upload.uinterface;

public interface IUploadConfig {
	/** Size and quality an image is uploaded at. */
	class UploadImageSize {
		public int width;
		public int height;
		public int quality;

		public UploadImageSize(int width, int height, int quality) {
			this.width = width;
			this.height = height;
			this.quality = quality;
		}
	}

	int getAlbumMaxPhotoCount();

	int getAppId();

	String getBackupIp1();

	String getBackupIp2();

	int getConnectTimeout();

	int getDataTimeout();

	int getDoNotFragment();

	String getMaxSegmentSizeArray();

	int getMaxConcurrentNum();

	String getOptimumIp1();

	String getOptimumIp2();

	int getTestServer();

	String getQUA3();

	boolean isReleaseMode();

	String getUploadPort();

	void loadCache();

	void saveCache();

	String getDeviceInfo();

	String getExifTagCode(String filepath);

	long getRecentRouteExpire();

	int getWifiOperator();

	int getTimeoutRetryCount();

	int getVideoFileRetryCount();

	int getVideoPartRetryCount();

	int getVideoPartConcurrentCount();

	int getVideoPartSizeFor2G();

	int getVideoPartSizeFor3G();

	int getVideoPartSize();
}

/*
 * Supplies the upload library's settings as a lazily created singleton. Values live in a two-level
 * map, from main key to a map of secondary key to string. getInstance loads this map once from a
 * serialized cache file, and saveCache writes it back. Each getter names a main and a secondary
 * key constant and goes through a getConfig overload. That overload parses the stored string and
 * falls back to a built-in default when the map, the key or a parsable value is missing. A few
 * getters return fixed values or read the build type and login state instead.
 */
package com.tencent.qqpicshow.upload;

import com.tencent.qqpicshow.Configuration;
import com.tencent.snslib.cache.storage.DataStorage;
import com.tencent.snslib.connectivity.wns.LoginDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.FileUtil;
import com.tencent.snslib.util.SerializationHelper;
import com.tencent.upload.uinterface.AbstractUploadTask;
import com.tencent.upload.uinterface.IUploadConfig;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <pre>
 * Class for setting upload global configs
 * </pre>
 */
public class UploadConfig implements IUploadConfig {
	/**
	 * The string values are the keys stored in the cached map, so renaming one stops its setting
	 * from being found. MAIN_* constants pick the outer entry, and SECONDARY_* constants pick the
	 * inner one.
	 */
	public static final String MAIN_KEY_PHOTO_SVRLIST = "PhotoSvrList";
	public static final String MAIN_KEY_PHOTO_DOMAIN_IP = "PhotoDomainIP";
	public static final String SECONDARY_PHOTO_DOMAIN_IP_IP_LIST = "IPList";
	public static final String MAIN_WNS_SETTING = "WNSSettting";
	public static final String MAIN_KEY_PHOTO_UPLOAD = "PhotoUpload";
	public static final String SECONDARY_IMAGE_UPLOAD_HOST = "PhotoURL1";
	public static final String SECONDARY_IMAGE_UPLOAD_IP = "OptimumIP1";
	public static final String SECONDARY_IMAGE_UPLOAD_BACKUP_IP = "BackupIP1";
	public static final String SECONDARY_NEWTYPE_UPLOAD_HOST = "PhotoURL2";
	public static final String SECONDARY_NEWTYPE_UPLOAD_IP = "OptimumIP2";
	public static final String SECONDARY_NEWTYPE_UPLOAD_BACKUP_HOST = "PhotoURL3";
	public static final String SECONDARY_NEWTYPE_UPLOAD_BACKUP_IP = "BackupIP2";
	public static final String SECONDARY_UPLOAD_CONNECT_TIMEOUT = "ConnectTimeout";
	public static final String SECONDARY_UPLOAD_DATA_TIMEOUT = "DataTimeout";
	public static final String SECONDARY_IP_NO_PMTU_DISC = "ip_no_pmtu_disc";
	public static final String SECONDARY_MAX_SEGMENT_SIZE_ARRAY = "SocketMaxSeg";
	public static final String SECONDARY_UPLOAD_MAX_CONCURRENT_NUM = "MaxConcurrentNum";
	/**
	 * Name handed to DataStorage for the cache file that loadCache reads and saveCache writes.
	 */
	private static final String WNS_CONFIG_DATA_FILE = "demoji_config.dat";
	public static final String SECONDARY_SERVER_PORT_LIST = "UploadPort";
	public static final String SECONDARY_CLEAR_OPERATOR = "ClearExpireOperator";
	public static final String SECONDARY_UPLOAD_MOOD_PREUPLOAD = "MoodPreloadNetConfig";
	public static final String SECONDARY_UPLOAD_ALBUM_MAX_PHOTO_COUNT = "AlbumMaxPhotoCount";
	public static final String SECONDARY_PHOTO_UPLOAD_DESCRIPTION = "Description";
	public static final String SECONDARY_PHOTO_UPLOAD_AUTO_2G = "Auto2G";
	public static final String SECONDARY_PHOTO_UPLOAD_AUTO_3G = "Auto3G";
	public static final String SECONDARY_PHOTO_UPLOAD_AUTO_WIFI = "AutoWiFi";
	public static final String SECONDARY_PHOTO_UPLOAD_QUALITY_HIGH = "QualityHigh";
	public static final String SECONDARY_PHOTO_UPLOAD_QUALITY_MID = "QualityMid";
	public static final String SECONDARY_PHOTO_UPLOAD_QUALITY_LOW = "QualityLow";
	public static final String SECONDARY_PHOTO_UPLOAD_RESOLUTION_HIGH = "ResolutionHigh";
	public static final String SECONDARY_PHOTO_UPLOAD_RESOLUTION_LOW = "ResolutionLow";
	public static final String SECONDARY_PHOTO_UPLOAD_MAX_NUM = "MaxNum";
	public static final String SECONDARY_PHOTO_3G_QUALITY = "3GQuality";
	public static final String SECONDARY_PHOTO_WIFI_QUALITY = "WIFIQuality";
	public static final String SECONDARY_PHOTO_ENABLE_WATERMARK_CAMERA = "EnableWatermarkCamera";

	public static final String SECONDARY_UPLOAD_VIDEO_FILE_RETRY_COUNT = "VideoFileRetryCount";
	public static final String SECONDARY_UPLOAD_VIDEO_PART_RETRY_COUNT = "VideoPartRetryCount";
	public static final String SECONDARY_UPLOAD_VIDEO_PART_CONCURRENT_COUNT = "VideoPartConcurrentCount";
	public static final String SECONDARY_UPLOAD_VIDEO_PART_SIZE_2G = "VideoPartSizeFor2G";
	public static final String SECONDARY_UPLOAD_VIDEO_PART_SIZE_3G = "VideoPartSizeFor3G";
	public static final String SECONDARY_UPLOAD_VIDEO_PART_SIZE = "VideoPartSize";
	public static final String SECONDARY_UPLOAD_EXCEPTION_REPORT_SAMPLE = "ReportLogSample";
	public static final String SECONDARY_UPLOAD_TIMEOUT_RETRY_COUNT = "TimeoutRetryCount";
	// replace with the upload service app id
	private static final int APP_ID = 0;
	private static UploadConfig sInstance;
	/**
	 * Stays null when no cache file exists, and every getConfig overload then returns its default.
	 */
	private ConcurrentHashMap mWnsConfigMap;
	/**
	 * getFlowId returns the current value and then increments it, so successive calls give 1, 2, 3
	 * and so on.
	 */
	private static int sFlowId = 1;

	private UploadConfig() {
	}

	public static int getFlowId() {
		return sFlowId++;
	}

	public static UploadConfig getInstance() {
		// The cache is read only here, when the instance is first created. Later calls return the
		// same object without rereading the file.
		if (sInstance == null) {
			sInstance = new UploadConfig();
			sInstance.loadCache();
		}
		return sInstance;
	}

	@Override
	public int getAlbumMaxPhotoCount() {
		// Defaults to 1000 when the upload section lacks the entry or it is not an integer.
		return this.getConfig(MAIN_KEY_PHOTO_UPLOAD,
				SECONDARY_UPLOAD_ALBUM_MAX_PHOTO_COUNT, 1000);
	}

	@Override
	public int getAppId() {
		return APP_ID;
	}

	@Override
	public String getBackupIp1() {
		return getConfig(MAIN_KEY_PHOTO_SVRLIST,
				SECONDARY_IMAGE_UPLOAD_BACKUP_IP);
	}

	@Override
	public String getBackupIp2() {
		return getConfig(MAIN_KEY_PHOTO_SVRLIST,
				SECONDARY_NEWTYPE_UPLOAD_BACKUP_IP);
	}

	/**
	 * Example: stored "30" gives 30. Stored "abc" throws NumberFormatException, which is caught,
	 * so the default is returned, as it is when the entry is absent.
	 */
	public int getConfig(String mainKey, String secondaryKey, int defaultValue) {
		int value = defaultValue;
		String test = getConfig(mainKey, secondaryKey);
		if (test != null) {
			try {
				value = Integer.parseInt(test);
			} catch (Exception e) {
				// Nothing to do here.
			}
		}
		return value;
	}

	/**
	 * Same fallback rules as the int overload, but parsing with Long.parseLong, so values beyond
	 * the int range are kept.
	 */
	public long getConfig(String mainKey, String secondaryKey,
			long defaultValue) {
		long value = defaultValue;
		String test = getConfig(mainKey, secondaryKey);
		if (test != null) {
			try {
				value = Long.parseLong(test);
			} catch (Exception e) {
				// Nothing to do here.
			}
		}
		return value;
	}

	/**
	 * Returns null when either key is null, the map was never loaded, or the main or secondary key
	 * is absent. Stored values are cast to String.
	 */
	public String getConfig(String mainKey, String secondaryKey) {
		if (mainKey != null && secondaryKey != null && mWnsConfigMap != null) {
			ConcurrentHashMap secondMap = (ConcurrentHashMap) mWnsConfigMap
					.get(mainKey);
			if (secondMap != null) {
				return (String) (secondMap.get(secondaryKey));
			}
		}
		return null;
	}

	public long getCurrentUin() {
		return LoginDelegate.getUinAsLong();
	}

	@Override
	public int getConnectTimeout() {
		// Defaults to 20 here, and to 60 for the data timeout below, when the upload section lacks
		// the key.
		return this.getConfig(MAIN_KEY_PHOTO_UPLOAD,
				SECONDARY_UPLOAD_CONNECT_TIMEOUT, 20);
	}

	@Override
	public int getDataTimeout() {
		return this.getConfig(MAIN_KEY_PHOTO_UPLOAD,
				SECONDARY_UPLOAD_DATA_TIMEOUT, 60);
	}

	@Override
	public int getDoNotFragment() {
		// Defaults to 1 when the WNS setting section has no entry.
		int ret = this.getConfig(MAIN_WNS_SETTING, SECONDARY_IP_NO_PMTU_DISC,
				1);
		return ret;
	}

	@Override
	public String getMaxSegmentSizeArray() {
		// Returned as one pipe-separated string; splitting it is left to the caller.
		return this.getConfig(MAIN_WNS_SETTING,
				SECONDARY_MAX_SEGMENT_SIZE_ARRAY, "1440|1200|700");
	}

	@Override
	public int getMaxConcurrentNum() {
		return this.getConfig(MAIN_KEY_PHOTO_UPLOAD,
				SECONDARY_UPLOAD_MAX_CONCURRENT_NUM, 1);
	}

	@Override
	public String getOptimumIp1() {
		return getConfig(MAIN_KEY_PHOTO_SVRLIST,
				SECONDARY_IMAGE_UPLOAD_IP);

	}

	@Override
	public String getOptimumIp2() {
		return getConfig(MAIN_KEY_PHOTO_SVRLIST,
				SECONDARY_NEWTYPE_UPLOAD_IP);

	}

	@Override
	public int getTestServer() {
		// Test builds get 2 and all other builds 0. isReleaseMode below uses the same test-build
		// flag, inverted.
		return Configuration.isTestBuild() ? 2 : 0;
	}

	@Override
	public String getQUA3() {
		return ((Configuration) Configuration.getInstance()).getQUA();
	}

	@Override
	public boolean isReleaseMode() {
		return !Configuration.isTestBuild();
	}

	@Override
	public String getUploadPort() {
		// Comma-separated port list, returned unparsed.
		return getConfig(MAIN_KEY_PHOTO_UPLOAD,
				SECONDARY_SERVER_PORT_LIST, "80,443,8080,14000");
	}

	@Override
	public void loadCache() {
		DataStorage ds = new DataStorage(WNS_CONFIG_DATA_FILE);
		// When the file is absent the map is left as it was, which is null on first load, and only
		// a log line is written.
		if (Checker.isExistedFile(ds.getFile())) {
			// The whole file is read into memory and deserialized in one step. The result must be
			// a ConcurrentHashMap or the cast throws.
			byte[] bytes = FileUtil.fileToBytes(ds.getFile());
			mWnsConfigMap = (ConcurrentHashMap) SerializationHelper
					.deserialize(bytes);
		} else {
			TSLog.i("Wns Config is not cached");
		}
	}

	@Override
	public void saveCache() {
		// Nothing is written while the map is null, so an unloaded config never creates an empty
		// cache file.
		if (mWnsConfigMap != null) {
			byte[] bytes = SerializationHelper.serialize(mWnsConfigMap);
			DataStorage ds = new DataStorage(WNS_CONFIG_DATA_FILE);
			FileUtil.bytesToFile(bytes, ds.getFile());
		}
	}

	public String getConfig(String mainKey, String secondaryKey, String defaultValue) {
		// A null default, as getDescription passes, makes this behave like the two-argument
		// overload.
		String res = getConfig(mainKey, secondaryKey);
		if (res != null) {
			return res;
		} else {
			return defaultValue;
		}
	}

	@Override
	public String getDeviceInfo() {
		return "";
	}

	@Override
	public String getExifTagCode(String filepath) {
		// The same text is returned for every file path; the argument is not read.
		return "创意相机";
	}

	@Override
	public long getRecentRouteExpire() {
		// Uses the long overload, so the value may exceed the int range.
		return getConfig(MAIN_WNS_SETTING,
				SECONDARY_CLEAR_OPERATOR, 604800000L);
	}

	@Override
	public int getWifiOperator() {
		return 0;
	}

	public String getPhotoUrl1() {
		// The three host getters read the server-list section, and each falls back to its own
		// built-in host name.
		return getConfig(MAIN_KEY_PHOTO_SVRLIST,
				SECONDARY_IMAGE_UPLOAD_HOST, "qzfileup.qq.com");
	}

	public String getPhotoUrl2() {
		return getConfig(MAIN_KEY_PHOTO_SVRLIST,
				SECONDARY_NEWTYPE_UPLOAD_HOST, "up.upqzfile.com");
	}

	public String getPhotoUrl3() {
		return getConfig(MAIN_KEY_PHOTO_SVRLIST,
				SECONDARY_NEWTYPE_UPLOAD_BACKUP_HOST,
				"up.upqzfilebk.com");
	}

	public String getDescription() {
		return getConfig(MAIN_KEY_PHOTO_UPLOAD,
				SECONDARY_PHOTO_UPLOAD_DESCRIPTION, null);
	}

	public UploadImageSize getUploadImageSize(UploadImageSize originImageSize,
			int uploadType, AbstractUploadTask uploadTask) {
		return new UploadImageSize(0, 0, 0);
	}

	public float getPictureQuality(String uploadingFilePath) {
		return 0;
	}

	@Override
	public int getTimeoutRetryCount() {
		// Retry counts default to 2 for timeouts and for whole video files, and to 3 for video
		// parts. The part concurrency below also defaults to 2.
		return this.getConfig(MAIN_KEY_PHOTO_UPLOAD,
				SECONDARY_UPLOAD_TIMEOUT_RETRY_COUNT, 2);
	}

	@Override
	public int getVideoFileRetryCount() {
		return this.getConfig(MAIN_KEY_PHOTO_UPLOAD,
				SECONDARY_UPLOAD_VIDEO_FILE_RETRY_COUNT, 2);
	}

	@Override
	public int getVideoPartRetryCount() {
		return this.getConfig(MAIN_KEY_PHOTO_UPLOAD,
				SECONDARY_UPLOAD_VIDEO_PART_RETRY_COUNT, 3);
	}

	@Override
	public int getVideoPartConcurrentCount() {
		return this.getConfig(MAIN_KEY_PHOTO_UPLOAD,
				SECONDARY_UPLOAD_VIDEO_PART_CONCURRENT_COUNT, 2);
	}

	@Override
	public int getVideoPartSizeFor2G() {
		// Part sizes default to 64*1024 = 65536, 128*1024 = 131072 and 256*1024 = 262144 for the
		// 2G, 3G and general cases.
		return this.getConfig(MAIN_KEY_PHOTO_UPLOAD,
				SECONDARY_UPLOAD_VIDEO_PART_SIZE_2G, 64 * 1024);
	}

	@Override
	public int getVideoPartSizeFor3G() {
		return this.getConfig(MAIN_KEY_PHOTO_UPLOAD,
				SECONDARY_UPLOAD_VIDEO_PART_SIZE_3G, 128 * 1024);
	}

	@Override
	public int getVideoPartSize() {
		return this.getConfig(MAIN_KEY_PHOTO_UPLOAD,
				SECONDARY_UPLOAD_VIDEO_PART_SIZE, 256 * 1024);
	}
}

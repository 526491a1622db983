/*
 * Adapts the upload library's logging interface to android.util.Log. Each method forwards its tag,
 * message and throwable at the matching level and returns 0 regardless of what Log returns.
 */
package com.tencent.qqpicshow.upload;

import android.util.Log;

import com.tencent.upload.uinterface.IUploadLog;

/**
 * <pre>
 * Class for log
 * </pre>
 */
public class UploadLog implements IUploadLog {

    @Override
    public int v(String tag, String msg, Throwable tr) {
        Log.v(tag, msg, tr);
        return 0;
    }

    @Override
    public int d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
        return 0;
    }

    @Override
    public int i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
        return 0;
    }

    @Override
    public int w(String tag, Throwable tr) {
        // The throwable-only warning passes a null message to Log.w.
        Log.w(tag, null, tr);
        return 0;
    }

    @Override
    public int w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
        return 0;
    }

    @Override
    public int e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        return 0;
    }

	/**
	 * The two-argument overloads log without a throwable and likewise return 0.
	 */
	@Override
	public int v(String tag, String msg) {
		Log.v(tag, msg);
		return 0;
	}

	@Override
	public int d(String tag, String msg) {
		Log.d(tag, msg);
		return 0;
	}

	@Override
	public int i(String tag, String msg) {
		Log.i(tag, msg);
		return 0;
	}

	@Override
	public int w(String tag, String msg) {
		Log.w(tag, msg);
		return 0;
	}

	@Override
	public int e(String tag, String msg) {
		Log.e(tag, msg);
		return 0;
	}
}

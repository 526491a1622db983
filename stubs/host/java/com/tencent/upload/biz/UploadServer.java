/*
 * Stand-in for the emoticon upload server, inside the process: it checks the login data, unpacks
 * the request struct by name, stores the uploaded face photo and answers a T_UploadPicRsp with a
 * new pack id and the photo's MD5 as the expression id, or an error code.
 */
package com.tencent.upload.biz;

import android.content.Context;

import com.qq.jce.wup.BasicClassTypeUtil;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.snslib.util.FileUtil;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import DynamicFaceDesc.T_UploadPicReq;
import DynamicFaceDesc.T_UploadPicRsp;

public class UploadServer {
	public static final int ERR_NOT_LOGGED_IN = -3001;
	public static final int ERR_BAD_REQUEST = -3002;
	public static final int ERR_STORE = -3003;
	/** The user has made as many packs as the server allows. */
	public static final int ERR_PACK_LIMIT = -8018;

	private static final String PROTOCOL_PACKAGE = "DynamicFaceDesc.";
	private static UploadServer sInstance;

	public static class Reply {
		public final int code;
		public final String message;
		public final byte[] body;

		Reply(int code, String message, byte[] body) {
			this.code = code;
			this.message = message;
			this.body = body;
		}
	}

	private File mStorageDir;
	private int mPackLimit = 100;
	private int mLastPackId = 0;
	private final Map<Long, Integer> mPacksByUser = new HashMap<Long, Integer>();

	public static synchronized UploadServer getInstance() {
		if (sInstance == null) {
			sInstance = new UploadServer();
		}
		return sInstance;
	}

	synchronized void init(Context context) {
		if (mStorageDir == null) {
			mStorageDir = new File(context.getCacheDir(), "upload_server");
		}
	}

	public synchronized void setStorageDir(File dir) {
		mStorageDir = dir;
	}

	public synchronized void setPackLimit(int limit) {
		mPackLimit = limit;
	}

	synchronized Reply receive(UploadActionFlowWrapper.SvcRequestHead head, byte[] request, byte[] file) {
		if (head == null || head.loginData == null || head.loginData.length == 0) {
			return new Reply(ERR_NOT_LOGGED_IN, "not logged in", null);
		}
		T_UploadPicReq req;
		try {
			JceInputStream in = new JceInputStream(request);
			String name = in.readString(0, true);
			req = (T_UploadPicReq) in.read((JceStruct) BasicClassTypeUtil.createClassByName(PROTOCOL_PACKAGE + name), 1, true);
		} catch (Exception e) {
			return new Reply(ERR_BAD_REQUEST, "bad request: " + e, null);
		}
		int packs = mPacksByUser.containsKey(head.uin) ? mPacksByUser.get(head.uin) : 0;
		if (packs >= mPackLimit) {
			return new Reply(ERR_PACK_LIMIT, "pack limit reached", null);
		}
		String md5 = md5(file);
		File dir = new File(mStorageDir, head.uin + File.separator + req.m_strMaterialId);
		if (!(dir.isDirectory() || dir.mkdirs()) || !FileUtil.bytesToFile(file, new File(dir, md5 + ".jpg"))) {
			return new Reply(ERR_STORE, "cannot store the file", null);
		}
		mPacksByUser.put(head.uin, packs + 1);
		T_UploadPicRsp rsp = new T_UploadPicRsp();
		rsp.m_iPkgId = ++mLastPackId;
		rsp.m_vecExpressionIds = new ArrayList<String>();
		rsp.m_vecExpressionIds.add(md5);
		return new Reply(0, "ok", rsp.toByteArray());
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

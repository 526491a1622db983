/*
 * Stand-in for the host's upload SDK, written from the plug-in's calls: the tasks, actions and
 * callbacks that the plug-in uses, run against UploadServer, an upload server inside the process.
 */
package com.tencent.upload.protocol.utils;

import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class ProtocolUtil {
	/** Packs a request struct under its name: the name at tag 0, the struct at tag 1. */
	public static byte[] pack(String name, JceStruct request) {
		JceOutputStream out = new JceOutputStream();
		out.write(name, 0);
		out.write(request, 1);
		return out.toByteArray();
	}
}

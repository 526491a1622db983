/*
 * Maps an upload error code to its message; any code without its own case gets a generic message
 * containing the number.
 */
package com.tencent.qqpicshow.upload.task;

/**
 * Messages for the upload error codes.
 */
public class Error {
	public static final int NOT_LOGGED_IN = 533;

	public static String getErrorMessage(int errorCode) {
		switch (errorCode) {
		case NOT_LOGGED_IN:
			return "登录态失效，请重新登录";
		case -8018:
			return "到达制作上限";
		default:
			return "上传失败(" + errorCode + ")";
		}
	}
}

/*
 * Stand-in for the host's upload SDK, written from the plug-in's calls: the tasks, actions and
 * callbacks that the plug-in uses, run against UploadServer, an upload server inside the process.
 */
package com.tencent.upload.uinterface;

/** One request of a task: the bytes it sends and what it does with the server's reply. */
public interface IUploadAction {
	byte[] getRequestBytes();

	void onServerReply(byte[] body);

	void onServerError(int code, String message);
}

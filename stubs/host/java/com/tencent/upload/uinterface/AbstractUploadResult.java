/*
 * Stand-in for the host's upload SDK, written from the plug-in's calls: the tasks, actions and
 * callbacks that the plug-in uses, run against UploadServer, an upload server inside the process.
 */
package com.tencent.upload.uinterface;

public abstract class AbstractUploadResult implements java.io.Serializable {
	public int flowId;
}

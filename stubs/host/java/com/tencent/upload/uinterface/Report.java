/*
 * Stand-in for the host's upload SDK, written from the plug-in's calls: the tasks, actions and
 * callbacks that the plug-in uses, run against UploadServer, an upload server inside the process.
 */
package com.tencent.upload.uinterface;

/** The outcome of one upload, handed to IUploadReport. */
public class Report {
	public int flowId;
	public int retCode;
	public String errMsg;
}

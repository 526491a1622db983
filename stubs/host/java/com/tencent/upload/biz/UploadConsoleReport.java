/*
 * Stand-in for the host's upload SDK, written from the plug-in's calls: the tasks, actions and
 * callbacks that the plug-in uses, run against UploadServer, an upload server inside the process.
 */
package com.tencent.upload.biz;

import com.tencent.upload.common.UploadLog;
import com.tencent.upload.uinterface.IUploadReport;
import com.tencent.upload.uinterface.Report;

/** Report of test builds: writes each report to the log. */
public class UploadConsoleReport implements IUploadReport {
	@Override
	public void batchComplete() {
		UploadLog.i("UploadReport", "batch complete");
	}

	@Override
	public void onUploadReport(Report report) {
		UploadLog.i("UploadReport", "flow " + report.flowId + " ret " + report.retCode + " " + report.errMsg);
	}

	@Override
	public void openSessionReport(int reportFlag, String reportElement, String module, int count) {
		UploadLog.i("UploadReport", "session " + reportFlag + " " + reportElement + " " + module + " " + count);
	}
}

package com.tencent.qqpicshow;

import com.tencent.snslib.statistics.TSLog;

/**
 * Click statistics. The host's report controller is not part of the plug-in, so the report is
 * written to the log.
 */
public class DemojiPluginProxy {
	public static void reportController_reportClickEvent(String tag, String mainAction, String toUin,
			String subAction, String actionName, int fromType, int result, String r2, String r3,
			String r4, String r5) {
		TSLog.i("report", tag + "|" + mainAction + "|" + toUin + "|" + subAction + "|" + actionName
				+ "|" + fromType + "|" + result + "|" + r2 + "|" + r3 + "|" + r4 + "|" + r5);
	}
}

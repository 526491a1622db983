package com.tencent.qqpicshow;

import com.tencent.snslib.statistics.TSLog;

/**
 * Click statistics. The host's report controller is not part of the plug-in, so the report is
 * written to the log.
 */
public class DemojiPluginProxy {
	public static void reportController_reportClickEvent(String tag, String mainAction, String toUin,
			String subAction, String actionName, int fromType, int result, String extra1,
			String extra2, String extra3, String extra4) {
		// Fields are joined with '|' in parameter order; a null argument prints as "null".
		TSLog.i("report", tag + "|" + mainAction + "|" + toUin + "|" + subAction + "|" + actionName
				+ "|" + fromType + "|" + result + "|" + extra1 + "|" + extra2 + "|" + extra3 + "|"
				+ extra4);
	}
}

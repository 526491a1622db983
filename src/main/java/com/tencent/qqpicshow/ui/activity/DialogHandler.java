/*
 * Contract BaseActivity uses to create and refresh a dialog registered under its id.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.Dialog;

/** For showDialog */
public interface DialogHandler {
	Dialog onCreate();

	void onPrepareDialog(Dialog dialog);

	int getDialogId();

	void setCancelable(boolean cancelable);
}

/*
 * Copies login data and the material ID from the launching Intent into LoginDelegate's static
 * state once the plugin activity is created.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.snslib.connectivity.wns.LoginDelegate;

public class DemotionBaseActivity extends DemotionBaseQQActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		getIntentLoginData(intent);
	}

	/**
	 * Each value is written only when present and non-empty, so a missing extra leaves the earlier
	 * LoginDelegate value unchanged.
	 */
	protected void getIntentLoginData(Intent intent) {

		byte[] ha3 = intent.getByteArrayExtra(ActivitysParam.LOGINDATA_HA3);
		if (null != ha3 && ha3.length > 0){
			LoginDelegate.setHa3(ha3);
		}
		String sid = intent.getStringExtra(ActivitysParam.LOGINDATA_SID);
		if (!TextUtils.isEmpty(sid)) {
			LoginDelegate.setSid(sid);
		}

		String uni = intent.getStringExtra(ActivitysParam.LOGINDATA_UNI);
		if (!TextUtils.isEmpty(uni)) {
			LoginDelegate.setUni(uni);
		}

		String resId = intent.getStringExtra(ActivitysParam.RESOURCE_ID);
		if (!TextUtils.isEmpty(resId)) {
			LoginDelegate.setMateriaId(resId);
		}
	}

	/**
	 * Empty here. BaseActivity.gotoActivityForResult calls it on each outgoing Intent, so
	 * subclasses override it to attach data.
	 */
	protected void setIntentLoginData(Intent intent) {
	}
}

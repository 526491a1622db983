/*
 * Base activity for the plugin's screens. onCreate lazily initializes Configuration and Global,
 * keeps the launching Intent (or restores it from saved state), and writes the screen size into
 * static fields. It also registers the wait dialog and one receiver for storage and exit
 * broadcasts. Managed dialogs are routed by id to DialogHandler objects held in a SparseArray. A
 * single AlertDialog field is shared by the version, storage and resource-error alerts, so a new
 * alert is not built while one is showing. The UI helpers post to the UI thread, so any thread can
 * call them, and they do nothing once the activity is finishing.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.base.BaseLibException;
import com.tencent.base.Global;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.ui.view.CenterTips;
import com.tencent.qqpicshow.ui.view.LoadingView;
import com.tencent.snslib.connectivity.wns.LoginDelegate;
import com.tencent.snslib.statistics.TSLog;

import java.util.List;

public class BaseActivity extends DemotionBaseActivity{

	/**
	 * Set by gotoActivityForResult and cleared only in onResume, so just the first call between
	 * two resumes starts an activity.
	 */
	protected boolean going;//防止快速点击连续开启相同activity问题
	/**
	 * True from onResume until onPause. It gates the storage alert here and picture handling in
	 * CameraActivityHandler.
	 */
	protected boolean isActive; // 当前是否处于前台
	protected LoadingView mLoadingView;
	protected CenterTips mCenterTips;
	/**
	 * The launching Intent, or the one restored from "saved_intent". IOnSaveInstanceState writes
	 * it back so it survives recreation.
	 */
	protected Intent savedIntent;

	/**
	 * Static and overwritten by every instance's onCreate, so they hold the size measured by the
	 * most recently created activity.
	 */
	public static int mScreenWidth = 0;
	public static int mScreenHeight = 0;

	/**
	 * Raw SparseArray keyed by dialog id, so lookups must cast to DialogHandler. Registering an id
	 * again replaces the earlier handler.
	 */
	private SparseArray dialogHandlers = new SparseArray();

	/**
	 * Builds the indeterminate ProgressDialog used for the wait dialog, shown under WAIT_DIALOG.
	 */
	public static class WaitDialogHandler implements DialogHandler {

		public static final int WAIT_DIALOG = 100000;

		final BaseActivity activity;
		public String showDialogMsg;

		private boolean bCancelable;

		protected WaitDialogHandler(BaseActivity activity) {
			this.activity = activity;
			this.showDialogMsg = "";
			this.bCancelable = true;
		}

		/**
		 * The later setCancelable(bCancelable) overrides the earlier true. Since only this method
		 * reads bCancelable, setCancelable must run before the dialog is first created to take
		 * effect.
		 */
		public Dialog onCreate() {
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setMessage(showDialogMsg);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(bCancelable);
			return dialog;
		}

		/**
		 * Runs before every showDialog, so a message set through setDialogMsg also reaches a
		 * dialog that was already created.
		 */
		public void onPrepareDialog(Dialog dialog) {
			((ProgressDialog)dialog).setMessage(showDialogMsg);
		}

		public int getDialogId() {
			return WAIT_DIALOG;
		}

		public void setCancelable(boolean z) {
			this.bCancelable = z;
		}

		public void setDialogMsg(String msg) {
			this.showDialogMsg = msg;
		}
	}

	protected WaitDialogHandler mWaitDialogHandler = new WaitDialogHandler(this);

	public void registerDialog(int dialogId, DialogHandler dialogHandler) {
		dialogHandlers.put(dialogId, dialogHandler);
	}

	/**
	 *
	 * 监听sdcard状态及退出广播的BroadcastReceiver
	 */
	private static final String QQ_PICSHOW_EXIT_BROADCARST = "com.tencent.qqpicshow.exit";
	/**
	 * A mount event hides the alert, and removal, unmount or bad removal shows the storage alert.
	 * The exit action finishes the activity. The same receiver is registered with both the system
	 * and LocalBroadcastManager.
	 */
	private final BroadcastReceiver sdcardListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			TSLog.d("sdcard action:::::" + action);
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				hideSdAlertDialog();
			} else if (Intent.ACTION_MEDIA_REMOVED.equals(action)
					|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
					|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
				// Shows the alert only for the foreground activity that is top of the task list,
				// so activities further down the stack stay silent.
				if (isTopApp(BaseActivity.this) && isActive) {
					showSdAlertDialog();
				}
			}
            else if (QQ_PICSHOW_EXIT_BROADCARST.equals(action)) {
                finish();
            }
		}

	};

	AlertDialog mAlertDialog;

	/**
	 * Compares the top activity class of the first running task with ctx's class name. An empty or
	 * null list gives false. Only the first of the up to five returned tasks is examined.
	 */
	public static boolean isTopApp(Context ctx) {
		boolean b = false;
		ActivityManager manager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(5);

		if (list != null && !list.isEmpty()) {
			String topActivityName = list.get(0).topActivity.getClassName();
			TSLog.i("top activity:" + topActivityName);
			TSLog.i("current activity:" + ctx.getClass().getName());
			if (ctx.getClass().getName().equals(topActivityName)) {
				b = true;
			}
		}
		return b;
	}

	private void registerSDCardListener() {
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file URI, so without this scheme the filter would not match
		// them.
		filter.addDataScheme("file");
		registerReceiver(sdcardListener, filter);

        IntentFilter filter1 = new IntentFilter(QQ_PICSHOW_EXIT_BROADCARST);
        // The exit action is only received through LocalBroadcastManager, so only in-process sends
        // reach it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(sdcardListener, filter1);
	}

	@Override
	public void IOnSaveInstanceState(Bundle outState) {
		TSLog.d("onSaveInstanceState: " + getClass().getSimpleName());
		if (savedIntent != null) {
			outState.putParcelable("saved_intent", savedIntent);
		}
		super.IOnSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		}
		return true;
	}

	/**
	 * A getter that throws is used as the "not yet initialized" signal, and init runs only in that
	 * case. The application context is cast to Application for Configuration.init.
	 */
	public void initAllSource() {
		try {
			Configuration.getInstance();
		} catch (IllegalArgumentException e) {
			Configuration.init((Application)getApplicationContext());
		}
		try {
			Global.getContext();
		} catch (BaseLibException e) {
			Global.init(getApplicationContext());
		}
	}

	/**
	 * Configuration must be initialized before the screen size is read from it. super.onCreate
	 * runs DemotionBaseActivity's login extraction, and the dialog handler and receivers are
	 * registered afterwards.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		initAllSource();

		if (savedInstanceState != null) {
			savedIntent = (Intent) savedInstanceState.get("saved_intent");
		}else{
			savedIntent = getIntent();
		}
		TSLog.d("onCreate:" + getClass().toString());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = Configuration.getScreenWidth(this);
		mScreenHeight = Configuration.getScreenHeight(this);
		super.onCreate(savedInstanceState);
		registerDialog(WaitDialogHandler.WAIT_DIALOG, mWaitDialogHandler);
		registerSDCardListener();
	}

	/**
	 * Undoes both registrations made in registerSDCardListener. Both must be paired with
	 * onCreate's registration.
	 */
	protected void onDestroy() {
		unregisterReceiver(sdcardListener);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(sdcardListener);
		TSLog.d("onDestroy:" + getClass().toString());
		super.onDestroy();
	}

	/**
	 * Ignored while going is set. setIntentLoginData runs on the Intent before it is started.
	 */
	public void gotoActivityForResult(final Intent intent, final int requestCode) {
		if (!going) {
			going = true;
			setIntentLoginData(intent);
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts, so a read-only mount gives false.
	 */
	public boolean sdcardAvailable() {
		String state = Environment.getExternalStorageState();
		TSLog.d(state);
		return state.equals(Environment.MEDIA_MOUNTED);
	}

    public void showToast(int resId) {
        String str = getString(resId);
        showToast(str);
    }

    public void showToast(final String s) {
        showToast(this, s);
    }

	@Override
	protected void onPause() {
		super.onPause();
		TSLog.d("onPause:" + getClass().toString());
		isActive = false;
	}

	@Override
	protected void onResume() {
		TSLog.d("onResume:" + getClass().toString());
		super.onResume();
		isActive = true;
		// Clearing going here allows the next gotoActivityForResult after returning to this
		// screen.
		going = false;
	}

	@Override
	public void onBackPressed() {
		// Finishing without setResult leaves the caller with RESULT_CANCELED.
		finish();
	}

	/**
	 * Lets the registered handler refresh its dialog before each show. Ids without a handler fall
	 * back to the platform.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		DialogHandler handler = (DialogHandler) dialogHandlers.get(id);
		if (handler != null) {
			handler.onPrepareDialog(dialog);
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by showDialog only the first time an id is shown. Later shows reuse the dialog
		// and go through onPrepareDialog.
		DialogHandler handler = (DialogHandler) dialogHandlers.get(id);
		if (handler != null) {
			return handler.onCreate();
		} else {
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Each setContentView overload recreates mCenterTips and mLoadingView, so customTipAsToast and
	 * the loading view helpers need a content view set first.
	 */
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mCenterTips = new CenterTips(this);
		mLoadingView = new LoadingView(this);
	}

	public void setContentView(View view) {
		super.setContentView(view);
		mCenterTips = new CenterTips(this);
		mLoadingView = new LoadingView(this);
	}

	public void setContentView(View view, ViewGroup.LayoutParams initLayoutParams) {
		super.setContentView(view, initLayoutParams);
		mCenterTips = new CenterTips(this);
		mLoadingView = new LoadingView(this);
	}

	public void customTipAsToast(String tips) {
		mCenterTips.customTipsAsToas(tips);
	}

	/**
	 * The message is stored before showDialog, so onCreateDialog or onPrepareDialog picks it up.
	 */
	public void showWaitDialog(final String msg) {

		if (isFinishing()) {
			return;
		}

		BaseActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mWaitDialogHandler.setDialogMsg(msg);
				showDialog(mWaitDialogHandler.getDialogId());
			}

		});
	}

	public void showWaitDialog() {
		showWaitDialog("");
	}

	/**
	 * If any alert in mAlertDialog is showing, nothing happens. Otherwise a non-cancelable alert
	 * is built whose button cancels the result and finishes.
	 */
	protected void showVersionDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {

		} else {
			mAlertDialog = new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("当前版本不支持该素材，请更新手机QQ")
					.setNeutralButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(RESULT_CANCELED);
									finish();
									mAlertDialog.dismiss();
								}
							}).setCancelable(false).create();
			mAlertDialog.show();
		}
	}

	protected void showSdAlertDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {

		} else {
			mAlertDialog = new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("你的手机存储空间不足，请清理后继续制作。")
					.setNeutralButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(RESULT_CANCELED);
									finish();
									mAlertDialog.dismiss();
								}
							}).setCancelable(false).create();
			mAlertDialog.show();
		}
	}

	/**
	 * Dismisses whatever alert mAlertDialog holds, including the version or resource-error alert.
	 */
	protected void hideSdAlertDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
	}

	/**
	 * Returns ERR_RESOURCE with the material ID held by LoginDelegate, so the caller can identify
	 * the broken pack.
	 */
	protected void showResErrDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {

		} else {
			mAlertDialog = new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("表情素材包已损坏，请重新下载。")
					.setNeutralButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.putExtra(ActivitysParam.DMOTION_MARERIAL_ID, LoginDelegate.getMateriaId());
									setResult(ActivitysParam.ERR_RESOURCE, intent);
									finish();
									mAlertDialog.dismiss();
								}
							}).setCancelable(false).create();
			mAlertDialog.show();
		}
	}

	/**
	 * dismissDialog throws if the wait dialog was never shown, so the exception is caught and
	 * logged.
	 */
	public void hideWaitDialog() {
		if (isFinishing()) {
			return;
		}

		BaseActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					dismissDialog(mWaitDialogHandler.getDialogId());
				} catch (Exception e) {
					e.printStackTrace();
					TSLog.d("dismiss dialog exception:");
				}
			}
		});

	}

	public void showLoadingView(final String hint) {

		if (isFinishing()) {
			return;
		}

		BaseActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mLoadingView.showLoadingView(hint);
			}

		});

	}

	public void dismissLoadingView() {
		if (isFinishing()) {
			return;
		}

		BaseActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					mLoadingView.dismissTips();
				} catch (Exception e) {
					e.printStackTrace();
					TSLog.d("dismissLoadingView exception:");
				}
			}
		});

	}

	/**
	 * A null activity is ignored. The toast uses the application context and is posted to the
	 * activity's UI thread.
	 */
	public static void showToast(final Activity activity, final String msg){
		if (null != activity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}

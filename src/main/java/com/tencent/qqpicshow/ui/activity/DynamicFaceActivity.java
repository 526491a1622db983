/*
 * Runs a screen that turns one adjusted photo and a resource package into a set of animated
 * emoticons, shows them in a grid while they are built, and on save uploads a mask image, writes
 * the results and returns their ids to the caller. onCreate reads the photo path, resource path
 * and save folder from the launching intent. A worker thread then loads the resource, decodes the
 * photo and mask, and hands them to a DEmotion creator whose per-item callbacks refresh grid cells
 * and a progress bar. When progress reaches the element count the save button appears; saving
 * first uploads through DemojiUppUploader, whose success callback supplies a pack id and
 * expression ids, and then a second worker thread writes the files. Worker threads and the
 * creation and upload callbacks report to the UI through mHandler messages, and the
 * back-confirmation dialog can hold back the final result until it is dismissed.
 */
package com.tencent.qqpicshow.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qq.jce.wup.BasicClassTypeUtil;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.DemojiPluginProxy;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.model.DEmotion;
import com.tencent.qqpicshow.model.DEmotionEventListener;
import com.tencent.qqpicshow.model.DEmotionImpl;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.qqpicshow.ui.adapter.DynamicPackGridAdapter;
import com.tencent.qqpicshow.ui.adapter.DynamicPackGridAdapter.GifItem;
import com.tencent.qqpicshow.ui.viewholder.DynamicPageGridHolder;
import com.tencent.qqpicshow.upload.DemojiUppUploader;
import com.tencent.qqpicshow.upload.UploadConfig;
import com.tencent.qqpicshow.upload.UploadLog;
import com.tencent.qqpicshow.upload.UploadReport;
import com.tencent.qqpicshow.upload.impl.UploadPictureResult;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.SDCardUtil;
import com.tencent.snslib.connectivity.wns.LoginDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.upload.biz.UploadConsoleReport;
import com.tencent.upload.biz.UploadServiceImpl;
import com.tentcent.qqpicshow.demoji.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves both as the event listener for mDEmotion's creation results and as the observer passed to
 * UppUploaderHandler, so creation and upload outcomes arrive in this instance's callbacks.
 */
public class DynamicFaceActivity extends BaseActivity implements
        DEmotionEventListener, UppUploaderHandler.UppHandlerObserver {
    private static final String TAG = "DynamicFaceActivity";
    /** 表情合成成功数 */
    private int mCreateSucNum = 0;
    /** 表情合成总数 */
    int mProgressMax = 8;

    // 消息句柄
    /** 数据初始化完成标示 */
    private static final int DATA_INIT_BACK = 0x101;
    /** 图片素材获取失败 */
    private static final int SOURCE_GET_ERRO = 0x1001;
    /** 图片素材解析（解码）失败 */
    private static final int SOURCE_DECODE_ERRO = 0x1002;
    /** GIF配置信息获取失败 */
    private static final int GIF_GET_ERRO = 0x1004;
    /** GIF预览初始化 */
    private static final int GIF_PREDIS = 0x1006;
    /** 单张动画合成完成 */
    private static final int GIFITEM_LOADEND = 0x1007;
    /** ALL全部保存成功 */
    private static final int ALL_SAVE_SUCC = 0x1009;
    /** ALL全部保存失败 */
    private static final int ALL_SAVE_FAIL = 0x1010;
    /** 刷新进度条 */
    private static final int UPDATA_PROGRESSBAR = 0x1011;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATA_INIT_BACK:
                    TSLog.d("dynamic data init done.");
                    dismissLoadingView();
                    break;
                case SOURCE_GET_ERRO:
                    TSLog.v("SOURCE_GET_ERRO:msg.arg1=" + msg.arg1);
                    // -1 marks a broken resource and shows the resource dialog; -3 only sets a
                    // cancelled result without finishing; either way the loading view is then
                    // dismissed.
                    switch (msg.arg1) {
                        case (-1):
                            showResErrDialog();
                            break;
                        case (-3):
                            setResult(RESULT_CANCELED);
                            break;
                    }
                    dismissLoadingView();
                    break;
                case SOURCE_DECODE_ERRO:
                    TSLog.d("SOURCE_DECODE_ERRO---get mAdjustPhoto bitmap is null");
                    showResErrDialog();
                    dismissLoadingView();
                    break;
                case GIF_GET_ERRO:
                    TSLog.d("GIF_GET_ERRO---info=" + msg.obj);
                    showResErrDialog();
                    dismissLoadingView();
                    break;
                // Posted just before creation starts: shows the one-time guide, sizes the progress
                // bar to the element count and fills the grid with one loading placeholder per
                // element.
                case GIF_PREDIS:
                    initGuide();
                    if (null != mDynamicPageGridHolder.getDEmotionInputArgs()) {
                        int eleNum = mDynamicPageGridHolder.getDEmotionInputArgs().getElementNum();
                        if (eleNum > 0)
                        {
                            mProgressMax = eleNum;
                        }
                    }
                    mDynamicPageGridHolder.switchTheme(buildPredisData());
                    break;
                case ALL_SAVE_SUCC:
                    dismissLoadingView();
                    mEndSaveTime = System.currentTimeMillis();
                    // Reports success with the save duration in whole seconds, e.g. 4500 ms
                    // between the save click and this message gives "4".
                    DemojiPluginProxy.reportController_reportClickEvent(
                            "P_CliOper", "SNS", "", "qface", "Clk_Qface_save",
                            0, 0, String.valueOf((mEndSaveTime - mBeginSaveTime)
                                    / 1000), "", "", "");
                    // While the back dialog is open the result is parked in isNeedSend, and the
                    // dialog's dismiss listener calls sendToQQ later instead.
                    if (!isDialogAlive) {
                        sendToQQ();
                    } else {
                        isNeedSend = true;
                    }
                    break;
                case ALL_SAVE_FAIL:
                    // Clearing the flag lets onResume enable the button again and makes the dialog
                    // reports stop sending "2".
                    isClickSave = false;
                    dismissLoadingView();
                    mEndSaveTime = System.currentTimeMillis();
                    int result = msg.arg1;
                    TSLog.v("ALL_SAVE_FAIL:result=" + result);
                    TSLog.v("time:" + ((mEndSaveTime - mBeginSaveTime) / 1000));
                    // -5 and -7 come from uppUploadFail, -6 from uppUploadOk, -1 from save without
                    // a holder, other values from the holder's save; a code with no case shows no
                    // tip but is still reported and the button is re-enabled.
                    switch (result) {
                        case -5:
                            mCenterTips.showClickTips(
                                    "保存失败，请检查网络状况",
                                    10,
                                    findViewById(R.id.operation_top).getHeight());
                            break;
                        case -7:
                            mCenterTips.showClickTips("保存失败，到达制作上限",
                                    10,
                                    findViewById(R.id.operation_top).getHeight());
                            break;
                        case -3:
                        case -1:
                        case -6:
                            mCenterTips.showClickTips("保存失败，请稍后再试",
                                    10,
                                    findViewById(R.id.operation_top).getHeight());
                            break;
                        case -4:
                            showResErrDialog();
                            break;
                    }
                    DemojiPluginProxy.reportController_reportClickEvent(
                            "P_CliOper", "SNS", "", "qface", "Clk_Qface_save",
                            0, 1, String.valueOf((mEndSaveTime - mBeginSaveTime)
                                    / 1000), "", "", "");
                    mSaveBtn.setEnabled(true);
                    break;
                // The key has to match one built by createGifId for refreshItem to find the cell;
                // an empty key is ignored.
                case GIFITEM_LOADEND:
                    Bundle arg = msg.getData();
                    if (null != arg) {
                        String gifKey = arg.getString("gifkey");
                        String result_gif = arg.getString("datareference");
                        if (!TextUtils.isEmpty(gifKey)) {
                            mDynamicPageGridHolder.refreshItem(gifKey, result_gif);
                        }
                    }
                    break;
                case UPDATA_PROGRESSBAR:
                    updateProgressBar(msg.arg1);
                    break;
            }
        }

    };

    /**
     * Returns an insertion-ordered map with one "loading" GifItem per element, keyed for index 0
     * upward by createGifId; without input args the map is empty.
     */
    final Map buildPredisData() {
        Map result = new LinkedHashMap();
        if (null != mDynamicPageGridHolder.getDEmotionInputArgs()) {
            for (int index = 0; index < mDynamicPageGridHolder
                    .getDEmotionInputArgs().getElementNum(); index++) {
                result.put(createGifId(mAdjustPhotoPath, mResPath, index),
                        new GifItem("loading"));
            }
        }
        return result;
    }

    /**
     * Joins the photo path, the resource path's hash code and the index with underscores, e.g.
     * "/a/p.jpg_12345_2" for element 2 if the hash were 12345; the same inputs always give the
     * same key, so placeholders and finished items line up.
     */
    private String createGifId(String BtimapPath, String resPath, int index) {
        return BtimapPath + "_" + resPath.hashCode() + "_" + index;
    }

    /**
     * Runs creation on a new thread; failures found before creation post one error message and
     * return, and a finishing activity stops it quietly.
     */
    private void doDynamicEmotion() {

        new Thread(new Runnable() {
            public void run() {
                mBeginCreateTime = System.currentTimeMillis();
                // On failure getIsResErr tells a broken resource (arg1 -1, dialog) apart from
                // other failures (arg1 -3, cancelled result).
                if (!mDynamicPageGridHolder.getDEmotionInputArgs().initData(
                        mResPath)) {
                    Message message = new Message();
                    message.what = SOURCE_GET_ERRO;
                    if (mDynamicPageGridHolder.getDEmotionInputArgs()
                            .getIsResErr())// 真正资源异常，需要重新下载资源文件，弹框提示
                    {
                        message.arg1 = -1;
                    } else {
                        message.arg1 = -3;
                    }
                    mHandler.sendMessage(message);// 返回错误编码
                    return;
                } else {
                    // Checked before any bitmap is decoded, so a closing screen does no decoding
                    // work.
                    if (isFinishing()) {
                        return;
                    }
                    String mMaskPath = mDynamicPageGridHolder
                            .getDEmotionInputArgs().getPureMaskUrl();
                    // The photo is decoded with ARGB_8888, the mask with decodeFile; a null from
                    // either posts SOURCE_DECODE_ERRO, and the photo is recycled when only the
                    // mask failed.
                    Bitmap photobitmap = BitmapUtil.decodeFileWithConfig(
                            mAdjustPhotoPath, Bitmap.Config.ARGB_8888);
                    if (photobitmap == null) {
                        mHandler.sendEmptyMessage(SOURCE_DECODE_ERRO);
                        return;
                    } else {
                        Bitmap maskbitmap = BitmapUtil.decodeFile(mMaskPath);
                        if (maskbitmap == null) {
                            TSLog.v("maskbitmap is null:" + mMaskPath);
                            mHandler.sendEmptyMessage(SOURCE_DECODE_ERRO);
                            photobitmap.recycle();
                            return;
                        }
                        // Posted before the long creation call so the grid shows placeholders
                        // while items are built one by one.
                        mHandler.sendEmptyMessage(GIF_PREDIS);

                        // Second finishing check: both bitmaps are recycled because creation will
                        // not run.
                        if (isFinishing()) {
                            photobitmap.recycle();
                            maskbitmap.recycle();
                            return;
                        }
                        // Passes the current vflag so createOk and createFail can match callbacks
                        // to this run; both bitmaps are recycled after the call returns.
                        mDEmotion.dEmotionCreate(photobitmap, maskbitmap,
                                mDynamicPageGridHolder.getDEmotionInputArgs(),
                                vflag);
                        photobitmap.recycle();
                        maskbitmap.recycle();

                        TSLog.d(TAG, "DoDynamicEmotion-end:" + System.currentTimeMillis());
                    }
                }
            }
        }).start();
    }

    /**
     * Returns this activity's own class loader, which classLoaderSet registers with
     * BasicClassTypeUtil.
     */
    private ClassLoader getDEmojiClassLoader(Context context) {
        return this.getClassLoader();
    }

    /**
     * Hands one item result to the UI thread in a Bundle under "gifkey" and "datareference"; once
     * finishing it posts nothing and drops pending GIFITEM_LOADEND messages.
     */
    private void gifCreateResultHandle(String key, String reference) {
        if (!isFinishing()) {
            Message msg = mHandler.obtainMessage(GIFITEM_LOADEND);
            Bundle data = new Bundle();
            data.putString("gifkey", key);
            data.putString("datareference", reference);
            msg.setData(data);
            msg.sendToTarget();
        } else {
            mHandler.removeMessages(GIFITEM_LOADEND);
        }
    }

    /** 初始化传入参数 */
    String mAdjustPhotoPath;
    /**
     * Resource path from the "resource_file_path" extra; used for the input args, the gif keys,
     * the uploaded "maskimg.jpg" path and the final save.
     */
    String mResPath;
    /**
     * Save folder from the "qFace-save-folder" extra, passed to the holder's save.
     */
    String mSavePath;
    /** mDynamicPageGridHolder:表情主界面 mDEmotion:表情制作/保存控制器 */
    DynamicPageGridHolder mDynamicPageGridHolder;

    DEmotion mDEmotion;
    /** 返回、保存按钮 */
    Button mBackbtn;
    Button mSaveBtn;
    /** faceNum:表情编号 */
    private String mEmojiNum;
    /** mid:md5值 */
    private String mDmotion_md5;
    /** uploader:上传控制器，负责上传表情图片并接收服务器返回的调数 */
    DemojiUppUploader mDemojiUppUploader;
    /**
     * Created in initData together with the uploader that reports through it to the upp callbacks
     * below.
     */
    private UppUploaderHandler mUppUploaderHandler;
    /** mDmotion_ExpressionIds:上传成功后服务器返回的图片id列表 mDmotion_PackID:上传成功后服务器返回的包id */
    private ArrayList mDmotion_ExpressionIds = new ArrayList();
    /**
     * Pack id from the upload result as a string; passed to the holder's save and returned as
     * "qFace_pack_id".
     */
    String mDmotion_PackID;

    /**
     * Outer track; its measured width is the full length the inner fill is scaled against.
     */
    private RelativeLayout mProgressBarLayout;
    /**
     * Inner fill whose width is set in proportion to progress; hidden until the first item
     * finishes.
     */
    private LinearLayout mProgressLayout;

    /** 时间戳 */
    long mBeginCreateTime;
    private long mEndCreateTime;
    long mBeginSaveTime;
    long mEndSaveTime;

    /**
     * Static, so shared by every instance: each onCreate increments it, and createOk/createFail
     * ignore callbacks tagged with another value, such as those from an earlier instance's
     * creation run.
     */
    static int vflag = 0;
    /**
     * Back confirmation dialog, built on first use and reused afterwards.
     */
    Dialog dialog;
    /**
     * True from showing the back dialog until it is cancelled or dismissed; decides whether a
     * successful save returns at once or waits.
     */
    boolean isDialogAlive = false;
    /**
     * Set when a save succeeds while the dialog is open; the dismiss listener then calls sendToQQ.
     */
    boolean isNeedSend = false;
    /**
     * True from the upload request until a save failure; read by onResume and turned into report
     * value "2".
     */
    boolean isClickSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before initData sets up the upload service, so the loader
        // is registered before that code executes.
        classLoaderSet();
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qvip_emoji_dynamicface);
        // Incremented before creation begins, so this instance's run carries the new value.
        vflag++;

        initView();

        // initData returns false only after finishing with RESULT_CANCELED for an empty photo
        // path; creation and the preview report are then skipped.
        if (initData()) {
            doDynamicEmotion();
            DemojiPluginProxy.reportController_reportClickEvent("P_CliOper",
                    "SNS", "", "qface", "in_face_preview", 0, 0, "", "", "",
                    "");
        }
    }

    /**
     * Loads one class through the loader and registers the loader with BasicClassTypeUtil; any
     * exception is printed and onCreate carries on.
     */
    public void classLoaderSet() {
        try {
            ClassLoader demojipluginloader = getDEmojiClassLoader(getApplicationContext());
            demojipluginloader.loadClass("FileUpload.FileUploadHandShakeRsp");
            BasicClassTypeUtil.setClassLoader(true, demojipluginloader);
            Log.i("DEmojiPluginProxyActivity", "set loader");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化数据
     */
    private boolean initData() {
        // 上传引擎
        UploadServiceImpl.getInstance().init(
                this.getApplicationContext(),
                UploadConfig.getInstance(),
                new UploadLog(),
                ((Configuration.isTestBuild()) ? new UploadConsoleReport()
                        : new UploadReport()));
        // The material id from LoginDelegate is fixed at construction; upload events come back to
        // this activity through the handler.
        mUppUploaderHandler = new UppUploaderHandler(this);
        mDemojiUppUploader = new DemojiUppUploader(mUppUploaderHandler,
                LoginDelegate.getMateriaId());

        System.out.println("LoginDelegate.getMateriaId()：" + LoginDelegate.getMateriaId());
        // A missing SD card shows an alert but does not stop initialisation.
        if (!sdcardAvailable()) {
            showSdAlertDialog();
        }

        // Created here with this activity as listener before doDynamicEmotion calls
        // dEmotionCreate.
        mDEmotion = new DEmotionImpl();
        mDEmotion.setEventListener(this);

        Intent intent = this.savedIntent;
        mAdjustPhotoPath = intent.getStringExtra("adjust_photo_path");
        mResPath = intent.getStringExtra("resource_file_path");
        mSavePath = intent.getStringExtra("qFace-save-folder");
        // Only the photo path is checked; a null or blank value cancels, while the other extras
        // are used as given.
        if (null == mAdjustPhotoPath
                || "".equals(mAdjustPhotoPath.trim())) {
            TSLog.v(" mAdjustPhotoPath is empty!!");
            return setBackResult(RESULT_CANCELED);
        } else {
            return true;
        }
    }

    /**
     * Shows the preview tip once per account: a marker is stored under "qFace_guide_tips" plus the
     * uin in the "global" store, and a null uin uses an empty suffix.
     */
    final void initGuide() {
        PreferenceStore pStore = PreferenceManager.getPreferenceStoreByName("global");
        String uin = LoginDelegate.getUni();
        uin = uin == null ? "" : uin;
        String ret = pStore.get("qFace_guide_tips" + uin, "");
        if (ret.equals("qFace_guide_done")) {
            return;
        }
        mCenterTips.showClickTips("单击表情可预览动态效果。",
                10,
                findViewById(R.id.operation_top).getHeight());
        pStore.put("qFace_guide_tips" + uin, "qFace_guide_done");
    }

    /** 初始化视图 */
    private void initView() {
        // The holder wraps the content view and later supplies the input args, grid count, refresh
        // and save used throughout.
        View contentView = findViewById(R.id.content);
        mDynamicPageGridHolder = new DynamicPageGridHolder(contentView);
        DynamicPackGridAdapter gridAdapter = new DynamicPackGridAdapter(
                LayoutInflater.from(this));
        mDynamicPageGridHolder.setGridViewAdapter(gridAdapter);
        mBackbtn = (Button) findViewById(R.id.backbtn);
        mBackbtn.setContentDescription("返回表情详情页");
        mBackbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled to block repeat taps; the dialog buttons and dismiss listener enable it
                // again.
                mBackbtn.setEnabled(false);
                showBackQQDialog();
            }
        });
        mSaveBtn = (Button) findViewById(R.id.savebtn);
        mSaveBtn.setContentDescription("保存");
        // Stays disabled until updateProgressBar reaches mProgressMax.
        mSaveBtn.setEnabled(false);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TSLog.d("time-点击保存：" + System.currentTimeMillis());
                mSaveBtn.setEnabled(false);
                DemojiPluginProxy.reportController_reportClickEvent(
                        "P_CliOper", "SNS", "", "qface", "Clk_Qface_save", 0,
                        0, "", "", "", "");
                // When checkNeedSize reports true for 2457600 bytes the storage alert is shown and
                // the button re-enabled, as in the no-network branch.
                if (SDCardUtil.checkNeedSize(2457600L)) {
                    showSdAlertDialog();
                    mSaveBtn.setEnabled(true);
                    return;
                } else if (!NetworkUtil.isNetworkAvailable()) { // 判断网络
                    mCenterTips.showClickTips("保存失败，请检查网络状况",
                            10,
                            findViewById(R.id.operation_top).getHeight());
                    mSaveBtn.setEnabled(true);
                    return;
                }
                if (mDynamicPageGridHolder != null) {
                    showLoadingView("正在保存..");
                    TSLog.i("before upp---\nresId="
                            + LoginDelegate.getMateriaId() + "\nhas="
                            + LoginDelegate.getHa3() + "\nidentity="
                            + LoginDelegate.getUni());
                    mBeginSaveTime = System.currentTimeMillis();
                    // Only the upload starts here; files are written by save() once uppUploadOk
                    // delivers the expression ids.
                    mDemojiUppUploader.uploadPicFile(mResPath + "maskimg.jpg");
                    isClickSave = true;
                }
            }
        });
        mProgressBarLayout = (RelativeLayout) findViewById(R.id.dmotion_progressBar);
        mProgressLayout = (LinearLayout) findViewById(R.id.dmotion_progress);
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Marks every grid cell "fail" using the holder's count, then posts GIF_GET_ERRO with the tip
     * as obj, or drops pending GIF_GET_ERRO once finishing.
     */
    private void notifyAllFailed(String tips) {
        if (mDynamicPageGridHolder.getGridViewAdapter() != null
                && mDynamicPageGridHolder.getDEmotionInputArgs() != null) {
            for (int i = 0; i < mDynamicPageGridHolder.getCount(); i++) {
                gifCreateResultHandle(createGifId(mAdjustPhotoPath, mResPath, i),
                        "fail");
            }
        }
        if (!isFinishing()) {
            mHandler.obtainMessage(GIF_GET_ERRO, tips).sendToTarget();
        } else {
            mHandler.removeMessages(GIF_GET_ERRO);
        }
    }

    /**
     * Element ids returned in the result intent; rebuilt on each save.
     */
    ArrayList name_list = new ArrayList();

    private void save() {

        // Each id is 16 characters: zeros from getPreName followed by the index, e.g. index 3
        // gives fifteen zeros then "3", index 12 fourteen zeros then "12".
        name_list = new ArrayList();
        for (int i = 0; i < mDynamicPageGridHolder.getDEmotionInputArgs()
                .getElementNum(); i++) {
            String str = getPreName(i + "") + i;
            name_list.add(str);
        }

        if (mDynamicPageGridHolder != null) {
            new Thread(new Runnable() {
                public void run() {
                    // Writes the files on a worker thread; 0 means success, and any other value
                    // becomes arg1 of ALL_SAVE_FAIL.
                    int result = mDynamicPageGridHolder.save(mResPath,
                            mSavePath, String.valueOf(mDmotion_PackID),
                            name_list);
                    if (result == 0) {
                        mHandler.obtainMessage(ALL_SAVE_SUCC).sendToTarget();
                    } else {
                        Message message = new Message();
                        message.what = ALL_SAVE_FAIL;
                        message.arg1 = result;
                        mHandler.sendMessage(message);
                    }
                }
            }).start();
        } else {
            Message message = new Message();
            message.what = ALL_SAVE_FAIL;
            message.arg1 = -1;
            mHandler.sendMessage(message);
        }

    }

    /**
     * Finishes with RESULT_OK and an intent carrying author, type, name, material id, pack id,
     * element ids and count, the first expression id as "qFace_md5" and the placeholder list;
     * called from ALL_SAVE_SUCC or the dialog's dismiss listener.
     */
    final void sendToQQ() {
        // 制作成功，返回QQ
        TSLog.v("ALL_SAVE_SUCC!!");
        TSLog.v("author:"
                + mDynamicPageGridHolder.getDEmotionInputArgs()
                .getSCConfElement().author);
        TSLog.v("type:"
                + mDynamicPageGridHolder.getDEmotionInputArgs()
                .getSCConfElement().type);
        TSLog.v("name:"
                + mDynamicPageGridHolder.getDEmotionInputArgs()
                .getSCConfElement().name);
        TSLog.v("resid:" + LoginDelegate.getMateriaId());
        TSLog.v("packid:" + mDmotion_PackID);
        TSLog.v("eid:" + name_list);
        TSLog.v("shortcurtid:"
                + mDynamicPageGridHolder.getDEmotionInputArgs()
                .getPlaceHolder());

        TSLog.v("time:" + ((mEndSaveTime - mBeginSaveTime) / 1000));
        Intent dataIntent = new Intent();
        dataIntent.putExtra(
                "qFace_author",
                mDynamicPageGridHolder.getDEmotionInputArgs()
                        .getSCConfElement().author);
        dataIntent.putExtra(
                "qFace_type",
                mDynamicPageGridHolder.getDEmotionInputArgs()
                        .getSCConfElement().type);
        dataIntent.putExtra(
                "qFace_name",
                mDynamicPageGridHolder.getDEmotionInputArgs()
                        .getSCConfElement().name);
        dataIntent.putExtra("qFace_material_id", LoginDelegate.getMateriaId());
        dataIntent.putExtra("qFace_pack_id", mDmotion_PackID);
        dataIntent.putStringArrayListExtra("qFace_eId_arr", name_list);
        dataIntent.putExtra("qFace_eId_size", mDynamicPageGridHolder
                .getDEmotionInputArgs().getElementNum());
        dataIntent.putExtra("qFace_md5", mDmotion_md5);
        dataIntent.putStringArrayListExtra(
                "qFace_shortcut_arr",
                mDynamicPageGridHolder.getDEmotionInputArgs().getPlaceHolder());
        setResult(RESULT_OK, dataIntent);
        finish();
    }

    /**
     * Always returns false, so initData can return its value directly after finishing.
     */
    private boolean setBackResult(int result) {
        setResult(result);
        finish();
        return false;
    }

    final void showBackQQDialog() {

        // Set before showing, so a save that completes in the meantime is deferred.
        isDialogAlive = true;
        if (null == dialog) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("返回表情详情页将放弃当前表情制作，是否确认返回表情详情页？")
                    .setNegativeButton("确定",
                            new DialogInterface.OnClickListener() {
                                // The report value is "0" while the save button is hidden
                                // (creation unfinished), "1" when shown but save not clicked, and
                                // "2" while a save is under way.
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // 放弃制作并返回
                                    DemojiPluginProxy
                                            .reportController_reportClickEvent(
                                                    "P_CliOper",
                                                    "SNS",
                                                    "",
                                                    "qface",
                                                    "Clk_Qface_OK",
                                                    0,
                                                    0,
                                                    (mSaveBtn.getVisibility() == View.VISIBLE) ? ((isClickSave) ? "2"
                                                            : "1")
                                                            : "0", "", "", "");
                                    setResult(RESULT_CANCELED);
                                    finish();
                                    mBackbtn.setEnabled(true);
                                }
                            })
                    .setNeutralButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // 取消返回
                                    DemojiPluginProxy
                                            .reportController_reportClickEvent(
                                                    "P_CliOper",
                                                    "SNS",
                                                    "",
                                                    "qface",
                                                    "Clk_Qface_cancel ",
                                                    0,
                                                    0,
                                                    (mSaveBtn.getVisibility() == View.VISIBLE) ? ((isClickSave) ? "2"
                                                            : "1")
                                                            : "0", "", "", "");
                                    // Dismissing also runs the dismiss listener, which may send a
                                    // result that arrived meanwhile.
                                    dialog.dismiss();
                                    isDialogAlive = false;
                                    mBackbtn.setEnabled(true);
                                }
                            }).create();
            // Runs on each dismiss, including the cancel button and the back key; if a save
            // succeeded while the dialog was open, the result is returned now.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mBackbtn.setEnabled(true);
                    isDialogAlive = false;
                    TSLog.d("isNeedSend:" + isNeedSend);
                    if (isNeedSend) {
                        sendToQQ();
                    }
                }
            });
            // The back key can close the dialog, an outside touch cannot.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }

        dialog.show();
        DemojiPluginProxy.reportController_reportClickEvent(
                "P_CliOper", "SNS", "", "qface", "Clk_face_detail", 0,
                0, (mSaveBtn.getVisibility() == View.VISIBLE) ? ((isClickSave) ? "2"
                        : "1")
                        : "0", "", "", "");
    }

    /**
     * Splits on "_" and takes the first part as mEmojiNum and the second as mDmotion_md5, e.g.
     * "12_ab" gives "12" and "ab"; fewer than two parts returns false and leaves both fields
     * unchanged.
     */
    private boolean splitInfo(String info) {
        String[] arrayOfString = info.split("_");
        if ((arrayOfString != null) && (arrayOfString.length >= 2)) {
            this.mEmojiNum = arrayOfString[0];
            this.mDmotion_md5 = arrayOfString[1];
            return true;
        }
        return false;
    }

    /**
     * process is the finished-item count sent as index + 1; with a measured width of 800, max 8
     * and process 3 the fill is 800 * 3 / 8 = 300 px, the multiplication coming first so integer
     * division does not round it to 0.
     */
    final void updateProgressBar(int process) {
        if (process <= 0) {
            mProgressLayout.setVisibility(View.GONE);
        }
        if (process > 0 && process <= mProgressMax) {
            mProgressLayout.getLayoutParams().width = mProgressBarLayout.getMeasuredWidth()
                    * process / mProgressMax;
            mProgressLayout.requestLayout();
            mProgressLayout.setVisibility(View.VISIBLE);
        }
        // At the maximum the track is hidden, save is shown and enabled, and the run is reported
        // as 0 when every element succeeded, otherwise 1, with the elapsed seconds.
        if (process >= mProgressMax) {
            mProgressBarLayout.setVisibility(View.GONE);
            mSaveBtn.setVisibility(View.VISIBLE);
            mSaveBtn.setEnabled(true);
            mEndCreateTime = System.currentTimeMillis();
            TSLog.d("create gif sucess(0)?"
                    + ((mCreateSucNum == mDynamicPageGridHolder
                    .getDEmotionInputArgs().getElementNum()) ? 0 : 1)
                    + " time(s):" + ((mEndCreateTime - mBeginCreateTime) / 1000));
            DemojiPluginProxy.reportController_reportClickEvent(
                    "P_CliOper", "SNS", "", "qface", "Qface_time", 0,
                    (mCreateSucNum == mDynamicPageGridHolder
                            .getDEmotionInputArgs().getElementNum()) ? 0
                            : 1,
                    String.valueOf((mEndCreateTime - mBeginCreateTime) / 1000),
                    "", "", "");
        }
    }

    @Override
    public void showToast(int resId) {
        if (!isFinishing()) {
            showToast(getString(resId));
        }
    }

    @Override
    public void showToast(String string) {
        if (!isFinishing()) {
            super.showToast(string);
        }
    }

    @Override
    public void createFail(int index, int errCode, int flag) {
        // Drops callbacks from a creation run started under another vflag value.
        if (flag != vflag) {
            return;
        }

        TSLog.d("createFail code", "" + errCode);
        // -3 means a configuration error; any other code shows the SD alert when the card is
        // unavailable, else a toast with the code; the index is shown 1-based.
        switch (errCode) {
            case -3:
                showToast("表情" + (index + 1) + "配置文件出错了>_<");
                break;
            default:
                if (!sdcardAvailable()) {
                    showSdAlertDialog();
                } else {
                    showToast("表情" + (index + 1) + "素材初始化失败>_< code="
                            + errCode);
                }
                break;
        }

        gifCreateResultHandle(
                createGifId(mAdjustPhotoPath, mResPath, index),
                "fail");

        // A failure still advances progress, so the bar can reach its maximum and the save button
        // appear.
        Message message = new Message();
        message.what = UPDATA_PROGRESSBAR;
        message.arg1 = index + 1;
        mHandler.sendMessage(message);
    }

    @Override
    public void createOk(int index, String result, int flag) {
        if (flag != vflag) {
            return;
        }
        TSLog.d("time-动画" + index + "生成成功：" + System.currentTimeMillis());
        // Counted so updateProgressBar can compare successes with the element count in its report.
        mCreateSucNum++;
        gifCreateResultHandle(
                createGifId(mAdjustPhotoPath, mResPath, index), result);
        Message message = new Message();
        message.what = UPDATA_PROGRESSBAR;
        message.arg1 = index + 1;
        mHandler.sendMessage(message);
    }

    /**
     * Each whole-run error marks all cells failed and shows its own string resource through
     * GIF_GET_ERRO.
     */
    @Override
    public void onArgsErro() {
        notifyAllFailed(getResources().getString(
                R.string.dynamic_gif_create_fail_4));
    }

    @Override
    public void onSourceInitErro() {
        notifyAllFailed(getResources().getString(
                R.string.dynamic_gif_create_fail_2));
    }

    @Override
    public void onUnknowErro() {
        notifyAllFailed(getResources().getString(
                R.string.dynamic_gif_create_fail_100));
    }

    @Override
    public void onBitmapFomatErro() {
        notifyAllFailed(getResources().getString(
                R.string.dynamic_gif_create_fail_1));
    }

    @Override
    public void uppUploadStart() {
        TSLog.d("uppupload:uploadstart");
    }

    @Override
    public void uppUploadProgressUpdated(int totalSize, int uploadedSize) {
        TSLog.d("uppupload:uploadupdate:" + uploadedSize + "/" + totalSize);
    }

    @Override
    public void uppUploadOk(UploadPictureResult res) {
        TSLog.d("uppupload:uploadok：icode:" + res.m_iCode + "\nipkgid:"
                + res.m_iPkgId + "\nids:" + res.m_vecExpressionIds
                + "\nflowid:" + res.flowId);
        // The pack id is stored even when the id list turns out empty.
        mDmotion_ExpressionIds = res.m_vecExpressionIds;
        mDmotion_PackID = String.valueOf(res.m_iPkgId);
        boolean is_ExpressionIds = (mDmotion_ExpressionIds == null)
                || (mDmotion_ExpressionIds != null && mDmotion_ExpressionIds
                .size() <= 0);
        // A null or empty id list fails the save with -6; otherwise the first id becomes
        // mDmotion_md5 and save() writes the files.
        if (is_ExpressionIds) {
            Message message = new Message();
            message.what = ALL_SAVE_FAIL;
            message.arg1 = -6;
            mHandler.sendMessage(message);
            return;
        } else {
            mDmotion_md5 = (String) mDmotion_ExpressionIds.get(0);
            save();
        }

    }

    @Override
    public void uppUploadCancle(UploadPictureResult res) {
        TSLog.d("uppupload:uploadcacel");
    }

    @Override
    public void uppUploadFail(UploadPictureResult res, TaskException exception) {
        if (exception != null) {
            TSLog.d("uppupload:uploadfail:" + exception.getMessage());
            exception.getErrorCode();
        }
        if (res != null) {
            TSLog.d("uppupload:uploadfail results code:" + res.m_iCode);
            TSLog.d("uppupload:uploadfail results ids:" + res.m_vecExpressionIds);
        }
        Message message = new Message();
        message.what = ALL_SAVE_FAIL;

        // -8018：到达制作上限
        if (exception != null && -8018 == exception.getErrorCode()) {
            message.arg1 = -7;
        } else {
            message.arg1 = -5;
        }
        mHandler.sendMessage(message);

    }

    /**
     * Returns 16 minus the length zeros, e.g. "7" gives fifteen zeros; a string of 16 or more
     * characters gives "".
     */
    private String getPreName(String number) {
        String str = "";
        for (int i = 0; i < 16 - number.length(); i++)
            str = str + "0";
        return str;
    }

    @Override
    public void onBackPressed() {
        // Routes back through the back button, so the confirmation dialog and button disabling
        // apply.
        mBackbtn.performClick();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed here; repeated key events fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // 点击返回：跳出提示框
            mBackbtn.performClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onPause() {
        super.onPause();
        mDynamicPageGridHolder.onPause();
    }

    protected void onResume() {
        super.onResume();
        if (!sdcardAvailable()) {
            showSdAlertDialog();
        }
        // Re-enabled on every resume, except while a save is under way.
        mSaveBtn.setEnabled(!isClickSave);
        mDynamicPageGridHolder.onResume();

    }

    protected void onDestroy() {
        // The holder is destroyed and the input args' temp files removed before the base class
        // tears down.
        mDynamicPageGridHolder.destroy();
        mDynamicPageGridHolder.getDEmotionInputArgs().cleanTempFile();
        TSLog.d("time-预览界面销毁：" + System.currentTimeMillis());
        super.onDestroy();
    }

}

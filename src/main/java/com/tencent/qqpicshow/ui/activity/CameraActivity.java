/*
 * Runs a full-screen camera screen that opens a camera on a preview surface, lets the user shoot
 * or pick a gallery image, and passes the chosen photo to PhotoAdjustActivity along with the
 * resource and save folders from the launching intent. onCreate sizes the toolbars from the
 * screen, picks a front camera when present and registers for surface callbacks. Once the surface
 * exists and the activity is active, initCamera asks CameraManager to open the driver with
 * handler. handler's cases react to the open, close and error outcomes by moving cameraStatus and
 * enabling controls. A delayed UI_LOADED message then validates the resource folder once.
 * cameraStatus, isHandlingButtonClick and btnCameraSwitchDisabled are the shared flags that stop
 * re-entrant opens and double taps.
 */
package com.tencent.qqpicshow.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.DemojiPluginProxy;
import com.tencent.qqpicshow.camera.CameraManager;
import com.tencent.qqpicshow.camera.CameraMsg;
import com.tencent.qqpicshow.camera.ui.PreviewSurfaceView;
import com.tencent.qqpicshow.model.SCConfElement;
import com.tencent.qqpicshow.ui.view.CenterTips;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.FileType;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.camera.device.DeviceAdapter;
import com.tencent.snslib.connectivity.wns.LoginDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.FileUtil;
import com.tentcent.qqpicshow.demoji.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;

/**
 * Serves as both the preview surface callback and the click listener for the shot, gallery, flash,
 * switch and cancel controls. The API level 9 target matches the Camera.getNumberOfCameras and
 * Camera.CameraInfo calls in startWithFrontCamera.
 */
@TargetApi(9)
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Request codes for startActivityForResult. onActivityResult routes any result that is not
     * SELECT_PICTURE, including DMOTION_PHOTO_ADJUST, to its default branch.
     */
    private static final int DMOTION_PHOTO_ADJUST = 2;
    private static final int SELECT_PICTURE = 1;
    /**
     * These values are shared by cameraStatus and the handler messages. CLOSED, OPENING, OPENED
     * and CLOSING are states. OPEN_DONE, OPEN_FAILED, OP_EXCEPTION, CLOSE_DONE, UI_LOADED and
     * ENABLE_CAMERASWITCH are message codes handled by handler. CAMERA_CLOSING is also sent to
     * cameraHandler as a message.
     */
    public static final int CAMERA_OPENING = 1;
    public static final int CAMERA_OPENED = 2;
    public static final int CAMERA_OPEN_DONE = 4;
    public static final int CAMERA_CLOSED = 0;
    public static final int CAMERA_CLOSING = 3;
    public static final int CAMERA_CLOSE_DONE = 14;
    public static final int UI_LOADED = 10;
    public static final int CAMERA_OP_EXCEPTION = 12;
    public static final int CAMERA_OPEN_FAILED = 5;
    /**
     * Passed to CameraManager.setContinuousFocusMode as a message code. handler's switch has no
     * case for it, so such messages do nothing here.
     */
    public static final int CAMERA_AUTOFOCUSMOVE = 9;
    public static final int ENABLE_CAMERASWITCH = 8;
    /**
     * Minimum time in milliseconds since mLastAutoFocusTime before onClick lets a switch or shot
     * go ahead.
     */
    private static final int CAMERA_AUTO_FOCUS_PERIOD = 2000;
    /**
     * Set while a camera switch is in flight so that switchCamera ignores repeat calls. It is
     * cleared only through changeCameraSwitch(true).
     */
    private boolean btnCameraSwitchDisabled;
    /**
     * Blocks onClick and onBackPressed while an action runs. It is set when a gallery, switch or
     * shot action starts and cleared by changeCameraSwitch and resume.
     */
    private boolean isHandlingButtonClick;
    CameraManager cameraManager;
    /**
     * Becomes true once, in onUILoaded. Until then back presses are ignored and onDestroy leaves
     * queued messages alone.
     */
    boolean isUILoaded;
    /**
     * Holds one of the CLOSED, OPENING, OPENED or CLOSING states. loadCameraUI sets it before any
     * comparison, which matters because comparing a null Integer with an int constant would throw.
     */
    Integer cameraStatus;
    FrameLayout loCameraSwitch;
    private FrameLayout cancelShot;
    RelativeLayout rlPreview;
    private View vPreview;
    ImageView ivGallery;
    Button btnShot;
    private RelativeLayout loCameraTop;
    private RelativeLayout loCameraBottom;
    private ImageView maskImageView;
    private FrameLayout loCameraFlash;
    private ImageView ivComeraFlash;
    private PreviewSurfaceView mPreviewSurfaceView;

    /**
     * Target preview box in pixels. adjustToolbar computes it from the screen size, and
     * adjustPreviewSize reads it to crop the camera image.
     */
    int hPreview;
    int wPreview;
    /**
     * True when the screen is too short for the tall toolbar layout. It selects the _short views
     * in initView and enables the background logic in updateFlashAndSwithBg.
     */
    private boolean isTopbarTransparent;

    /**
     * Tells whether the preview surface exists. If it does, resume opens the camera; if not,
     * surfaceCreated opens it when the surface appears.
     */
    private boolean hasSurface;
    private SurfaceHolder surfaceHolder;


    Handler handler;
    /**
     * Built on CAMERA_OPEN_DONE and set to null by closeCamera and switchCamera. shot passes it to
     * takePicture.
     */
    CameraActivityHandler cameraHandler;
    public static final String TAB_CAMERA_ACTIVITY = "CameraActivity";
    /**
     * Count of live instances across the process. onDestroy kills the process when the last one is
     * destroyed.
     */
    public static int activityCount = 0;
    private long mLastAutoFocusTime = 0L;
    /**
     * Folder paths taken from the launching intent. mResPath is joined directly with file names
     * such as sc_conf.txt and mask.png, so it must end with a separator for those files to resolve
     * inside the folder.
     */
    private String mResPath = null;
    private String mSavePath = null;
    /**
     * Exists only in the short layout. updateFlashAndSwithBg touches it only when
     * isTopbarTransparent is set.
     */
    private LinearLayout loCameraTop_short_chose;
    /**
     * Whether the switch and flash buttons are shown. Together they pick the top bar backgrounds
     * in updateFlashAndSwithBg.
     */
    private boolean isCameraSwitchShow = true;
    private boolean isCameraFlashShow = true;

    /**
     * Resizes the preview view so the camera image fills the wPreview by hPreview box without
     * distortion. Negative margins let the overflow spill out evenly on two sides. The camera size
     * is first turned to portrait by taking the shorter side as the width. Example: a 1280x720
     * preview becomes 720 wide by 1280 tall. With a 1080x1440 box, 1440*720 is not greater than
     * 1080*1280, so the height overhangs: gap = (1280*1080/720 - 1440)/2 = 240, giving top and
     * bottom margins of -240. Does nothing unless the camera is OPENED and reports a size.
     */
    private void adjustPreviewSize() {
        if (cameraStatus == CAMERA_OPENED) {
            Camera.Size prevSize = cameraManager.getPreviewSize();
            if (prevSize != null) {
                int cameraWidth_real = 0;
                int cameraHeight_real = 0;
                if (prevSize.width > prevSize.height) {
                    cameraWidth_real = prevSize.height;
                    cameraHeight_real = prevSize.width;
                } else {
                    cameraWidth_real = prevSize.width;
                    cameraHeight_real = prevSize.height;
                }

                android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) vPreview
                        .getLayoutParams();
                // Cross-multiplied aspect test. It is true when the box is relatively taller than
                // the image, so the width must grow past wPreview to fill the height.
                if (hPreview * cameraWidth_real > wPreview * cameraHeight_real) {
                    int gap = (cameraWidth_real * hPreview / cameraHeight_real - wPreview) / 2;
                    layoutParams.leftMargin = -gap;
                    layoutParams.rightMargin = -gap;
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = 0;
                } else {
                    int gap = (cameraHeight_real * wPreview / cameraWidth_real - hPreview) / 2;
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = 0;
                    layoutParams.topMargin = -gap;
                    layoutParams.bottomMargin = -gap;
                }
            }
        }
    }

    /**
     * Enables or disables the switch button and its guard flag together. It also releases the
     * click guard, so ENABLE_CAMERASWITCH or a camera failure lets the other buttons respond
     * again.
     */
    final void changeCameraSwitch(boolean enabled) {
        btnCameraSwitchDisabled = !enabled;
        loCameraSwitch.setEnabled(enabled);
        isHandlingButtonClick = false;
    }


    /**
     * Reads sc_conf.txt from the resource folder, joining its lines with no separators, and parses
     * it into an SCConfElement. It shows the version dialog when the resources declare a newer
     * version than Configuration.Version. A missing file or a JSON parse failure shows the
     * resource error dialog; a read error only logs and returns.
     */
    private void checkResVersion() {
        File file = new File(mResPath + "sc_conf.txt");
        if (!file.exists()) {
            TSLog.d("plugin ResFile is wrong or not exist!---" + mResPath + "sc_conf.txt");
            showResErrDialog();
            return;
        } else {
            StringBuilder scConf = new StringBuilder();
            try {
                BufferedReader fileReader = new BufferedReader(new FileReader(file));
                while (true) {
                    String currLine = fileReader.readLine();
                    if (currLine == null) {
                        break;
                    } else {
                        scConf.append(currLine);
                    }
                }
                fileReader.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String jsonStr = scConf.toString();
            try {
                JsonElement node = (new JsonParser()).parse(jsonStr);
                JsonObject array = node.getAsJsonObject();
                SCConfElement conf = new SCConfElement(array);
                // Equal versions pass. Only a config version above the app's triggers the dialog,
                // e.g. app version 3 against config version 4.
                if (Configuration.Version < conf.version) {
                    TSLog.i("plugin ResFile version not support ---" + Configuration.Version + "<" + conf.version);
                    showVersionDialog();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
                showResErrDialog();
            }
        }
    }

    /**
     * Stops the camera-side handler before closing the driver, then marks the state CLOSING. The
     * state returns to CLOSED only when CAMERA_CLOSE_DONE arrives. Calling this while already
     * CLOSED does nothing.
     */
    private void closeCamera() {
        TSLog.d("closeCamera");
        if (cameraStatus != CAMERA_CLOSED) {
            // cameraHandler is set to null after the CAMERA_CLOSING message so that a later
            // CAMERA_OPEN_DONE builds a fresh one.
            if (cameraHandler != null) {
                cameraHandler.quitSynchronously();
                cameraHandler.sendEmptyMessage(CAMERA_CLOSING);
                cameraHandler = null;
            }
            cameraManager.closeDriver();
            cameraStatus = CAMERA_CLOSING;
        }
    }

    /**
     * The order matters. handler must exist before the surface callback registered in loadCameraUI
     * can pass it to initCamera. cameraManager must be loaded before adjustToolbar lets initView
     * call hasTwoCameras. The views bound by initView must exist before startWithFrontCamera hides
     * the flash button.
     */
    private void create() {
        createMessageHandler();
        loadCameraUI();
        adjustToolbar();
        handleIntent(savedIntent);
        maskImageView = (ImageView) findViewById(R.id.dmotion_mask_img);
        startWithFrontCamera();

        // These controls stay off until CAMERA_OPEN_DONE enables shot and gallery and onUILoaded
        // enables cancel.
        cancelShot.setEnabled(false);
        btnShot.setEnabled(false);
        ivGallery.setEnabled(false);
    }


    private void createMessageHandler() {
        // Created in onCreate, so it runs on the main thread and can touch views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case CAMERA_OPEN_DONE:
                        // An open that completes after the activity became inactive is closed at
                        // once and its queued messages are dropped. This covers an open still
                        // under way when onPause ran.
                        if (!isActive) {
                            if (handler != null)
                                handler.removeCallbacksAndMessages(null);
                            doClear();
                            return;
                        } else {
                            TSLog.d("time stamp");
                            // A close already requested by closeCamera wins over a late open
                            // result, so the camera is not marked OPENED afterwards.
                            if (cameraStatus != CAMERA_CLOSING) {
                                cameraStatus = CAMERA_OPENED;
                                cameraManager.onOpened(true);
                                // closeCamera and switchCamera set cameraHandler to null, so a
                                // successful open rebuilds it when needed.
                                if (cameraHandler == null) {
                                    cameraHandler = new CameraActivityHandler(CameraActivity.this);
                                }
                                setCameraDisplayOrientation();
                                updateCameraUI();
                                cameraManager.startPreview();
                                rlPreview.setVisibility(View.VISIBLE);
                                // After each open the switch button stays disabled for 3 seconds,
                                // which limits rapid switches.
                                handler.sendEmptyMessageDelayed(ENABLE_CAMERASWITCH, 3000);

                                btnShot.setEnabled(true);
                                ivGallery.setEnabled(true);
                                // Both the open-done and open-failed paths schedule UI_LOADED only
                                // until it has run. onUILoaded also ignores repeats.
                                if (!isUILoaded) {
                                    handler.sendEmptyMessageDelayed(UI_LOADED, 300);
                                }
                                if (cameraManager.isFrontCamera()) {
                                    loCameraSwitch.setContentDescription("相机选取其正面按钮，在正面相机和背面相机中切换");
                                } else {
                                    loCameraSwitch.setContentDescription("相机选取其背面按钮，在正面相机和背面相机中切换");
                                }
                                findViewById(R.id.ivMask).setVisibility(View.GONE);
                            }
                        }
                        break;
                    case UI_LOADED:
                        onUILoaded();
                        break;
                    case ENABLE_CAMERASWITCH:
                        changeCameraSwitch(true);
                        break;
                    case CAMERA_OP_EXCEPTION:
                        findViewById(R.id.ivMask).setVisibility(View.VISIBLE);
                        // Any camera operation error leaves the camera marked CLOSED with shot and
                        // switch disabled. The dialog offers only exiting, and it is skipped when
                        // the activity is not active.
                        cameraStatus = CAMERA_CLOSED;
                        cameraManager.onException();
                        btnShot.setEnabled(false);
                        changeCameraSwitch(false);
                        if (isActive) {
                            new AlertDialog.Builder(CameraActivity.this)
                                    .setMessage(R.string.camera_op_exception)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.app_exit,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        final DialogInterface dialog,
                                                        final int id) {
                                                    finish();
                                                }
                                            })
                                    .create().show();
                        }
                        break;
                    case CAMERA_CLOSE_DONE:
                        // Completes the CLOSING state that closeCamera set.
                        cameraStatus = CAMERA_CLOSED;
                        cameraManager.onClosed();
                        break;
                    case CAMERA_OPEN_FAILED:
                        // A failure reported after a close was requested is ignored. Otherwise the
                        // mask is shown and then faded out by showPreviewWithAnimation(true), and
                        // UI_LOADED is still scheduled so the resource checks run. onUILoaded then
                        // keeps the shot button off because the state is not OPENED.
                        if (cameraStatus != CAMERA_CLOSING) {
                            findViewById(R.id.ivMask).setVisibility(View.VISIBLE);
                            cameraStatus = CAMERA_CLOSED;
                            cameraManager.onOpened(false);
                            showPreviewWithAnimation(true);
                            btnShot.setEnabled(false);
                            changeCameraSwitch(false);

                            new CenterTips(CameraActivity.this).showFail(getResources().getString(R.string.camera_open_failed));

                            if (!isUILoaded) {
                                handler.sendEmptyMessageDelayed(UI_LOADED, 300);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Single teardown path, used by onPause and by a late CAMERA_OPEN_DONE.
     */
    final void doClear() {
        closeCamera();
    }

    /**
     * Builds the gallery button thumbnail from the most recently modified non-empty image on
     * external storage. It queries with a MAX(date_modified) projection, keeps the path from the
     * last row read, decodes it near 150x150 through BitmapUtil and crops a centered square.
     * Returns null when the query throws, nothing is found or decoding fails; initView then falls
     * back to the default drawable.
     */
    private Bitmap getIvGalleryBitmap() {
        Cursor cursor = null;
        String selectPath = null;
        try {
            String[] proj = {"MAX(date_modified) as date_modified", MediaStore.MediaColumns.DATA};
            String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
            // avoid zero size file in gallery
            String searchCondition = MediaStore.MediaColumns.SIZE + ">0";
            cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
                    searchCondition, null, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    selectPath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.MediaColumns.DATA));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        int height = 150;
        int width = 150;
        if (selectPath != null && !"".equals(selectPath)) {
            File selectedImageFile = new File(selectPath);
            // 图片过大时,采样

            Bitmap bitmap = BitmapUtil.getBitmapFromFile(selectedImageFile, width, height, false);

            if (bitmap == null) {
                TSLog.d("getIvGalleryBitmap,bitmap is null---" + selectPath);
                return null;
            }
            int inWidth = bitmap.getWidth();
            int inHeight = bitmap.getHeight();
            Rect roundRect = null;
            // Square crop on the longer side. A 150x200 bitmap gives the rect (0,25)-(150,175), a
            // 150 by 150 square.
            if (inWidth < inHeight) {
                roundRect = new Rect(0, (inHeight - inWidth) / 2, inWidth,
                        (inHeight + inWidth) / 2);
            } else {
                roundRect = new Rect((inWidth - inHeight) / 2, 0,
                        (inWidth + inHeight) / 2, inHeight);
            }
            return BitmapUtil.createBitmap(bitmap, roundRect.left ,roundRect.top, roundRect.width(), roundRect.height());
        }
        return null;

    }

    /**
     * Missing extras leave the paths null, which verifyPath later rejects.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            mResPath = intent.getStringExtra("resource_file_path");
            mSavePath = intent.getStringExtra("qFace-save-folder");
        }
    }


    /**
     * Returns early while an open is pending or done, so surfaceCreated and resume can both reach
     * it without opening twice. A CLOSING state does not block a new open.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        TSLog.d("initCamera");
        if (cameraStatus == CAMERA_OPENING || cameraStatus == CAMERA_OPENED) {
            return;
        }
        cameraManager.openDriver(surfaceHolder, handler);
        cameraStatus = CAMERA_OPENING;
    }

    /**
     * Binds the tall (_high) or short toolbar views depending on topbarTransparent. It sizes the
     * top and bottom bars from adjustToolbar's values, wires the click listeners, and shows the
     * switch button only when the device has two cameras. Later code uses these fields whichever
     * layout was bound, so both layouts must provide the same view types.
     */
    private void initView(boolean topbarTransparent, int top, int bottom) {
        if (!topbarTransparent) {
            loCameraTop = (RelativeLayout) findViewById(R.id.loCameraTop_high);
            loCameraBottom = (RelativeLayout) findViewById(R.id.loCameraBottom_high);
            loCameraFlash = (FrameLayout) findViewById(R.id.loCameraFlash);
            loCameraSwitch = (FrameLayout) findViewById(R.id.loCameraSwitch);
            cancelShot = (FrameLayout) findViewById(R.id.cancelShot);
            ivGallery = (ImageView) findViewById(R.id.ivGallery);
            btnShot = (Button) findViewById(R.id.btnShot);
            ivComeraFlash = (ImageView) findViewById(R.id.ivCameraFlash);
        } else {
            loCameraTop = (RelativeLayout) findViewById(R.id.loCameraTop_short);
            loCameraBottom = (RelativeLayout) findViewById(R.id.loCameraBottom_short);
            loCameraFlash = (FrameLayout) findViewById(R.id.loCameraFlash_short);
            loCameraSwitch = (FrameLayout) findViewById(R.id.loCameraSwitch_short);
            cancelShot = (FrameLayout) findViewById(R.id.cancelShot_short);
            ivGallery = (ImageView) findViewById(R.id.ivGallery_short);
            btnShot = (Button) findViewById(R.id.btnShot_short);
            ivComeraFlash = (ImageView) findViewById(R.id.ivCameraFlash_short);
            loCameraTop_short_chose = (LinearLayout) findViewById(R.id.loCameraTop_short_chose);
        }
        loCameraTop.getLayoutParams().height = top;
        loCameraBottom.getLayoutParams().height = bottom;
        loCameraTop.setVisibility(View.VISIBLE);
        loCameraBottom.setVisibility(View.VISIBLE);

        loCameraFlash.setOnClickListener(this);
        cancelShot.setOnClickListener(this);
        cancelShot.setContentDescription("关闭按钮");
        Bitmap bitmap = getIvGalleryBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            ivGallery.setBackgroundResource(R.drawable.qvip_emoji_gallery);
        } else {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            ivGallery.setBackgroundDrawable(drawable);
        }
        ivGallery.setOnClickListener(this);
        ivGallery.setContentDescription("从相册选取照片");
        btnShot.setContentDescription("拍照");

        // 为保证拍照按钮的正常显示及其周边控件的美观,针对拍照键的大小为其设置适宜的布局参数
        TSLog.d("bottom:" + bottom);
        // When the bottom bar is under 178 px, the shot button shrinks to a square as large as the
        // bar so it fits. Larger bars keep the layout size.
        if (bottom < 178) {
            btnShot.getLayoutParams().height = bottom;
            btnShot.getLayoutParams().width = bottom;
        }
        btnShot.setOnClickListener(this);

        btnShot.setClickable(true);


        if (cameraManager.hasTwoCameras()) {
            isCameraSwitchShow = true;
            loCameraSwitch.setVisibility(View.VISIBLE);
            if (cameraManager.isFrontCamera()) {
                loCameraSwitch.setContentDescription("相机选取其正面按钮，在正面相机和背面相机中切换");
            } else {
                loCameraSwitch.setContentDescription("相机选取其背面按钮，在正面相机和背面相机中切换");
            }
            loCameraSwitch.setOnClickListener(this);
        } else {
            isCameraSwitchShow = false;
            loCameraSwitch.setVisibility(View.GONE);
            updateFlashAndSwithBg();
        }
    }


    /**
     * Checks that the resource folder holds exactly as many subfolders as the quantity field in
     * its sc_conf.txt, leaving out one named tmpgif, and that none of them is empty. Example:
     * quantity 3 with subfolders a, b, c and tmpgif passes only if a, b and c each list at least
     * one entry. A missing config or quantity leaves the count at -1, which never matches, so the
     * result is false. Exceptions are logged and the current result is returned.
     */
    private boolean isAllSubDirectoryNotEmpty(File resFile) {
        boolean result = false;
        try {
            if (resFile != null && resFile.exists()) {
                String resFilePath = resFile.getPath();
                File scConfFile = new File(resFilePath + File.separator + "sc_conf.txt");
                TSLog.d(scConfFile.getAbsolutePath());
                int qualitiCount = -1;
                if (scConfFile.exists()) {
                    String jsonStr = new String(FileUtil.fileToBytes(scConfFile));
                    JsonElement node = (new JsonParser()).parse(jsonStr);
                    if (node != null && node.isJsonObject()) {
                        JsonObject array = node.getAsJsonObject();
                        JsonElement quantity = array.get("quantity");
                        if (quantity != null) {
                            qualitiCount = quantity.getAsInt();
                        }
                    }
                }
                TSLog.d("biaoqing num " + qualitiCount);
                result = false;
                // Plain files and the tmpgif folder are left out of the count.
                File[] subDirArray = resFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        if (pathname.isDirectory() && !"tmpgif".equals(pathname.getName())) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // visible directories number must equals qualities
                // 检查 quality字段与 subdirs 是否相同
                if (subDirArray != null && qualitiCount == subDirArray.length) {
                    result = true;
                    int index = 0;
                    while (index < subDirArray.length) {

                        String[] fileList = subDirArray[index].list();
                        if (fileList == null || fileList.length == 0) {
                            result = false;
                            TSLog.d(subDirArray[index].getName() + "is empty");
                            break;
                        }
                        index++;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gets the shared CameraManager, which onCreate initializes before create runs. It sets the
     * picture size, starts with flash off and registers this activity for surface callbacks, so
     * surfaceCreated may fire later and open the camera.
     */
    private void loadCameraUI() {
        cameraManager = CameraManager.get();
        cameraManager.setBestPictureSize(this);
        cameraStatus = CAMERA_CLOSED;
        cameraManager.changeFlashMode("off");
        rlPreview = (RelativeLayout) findViewById(R.id.rlPreview);

        hasSurface = false;
        mPreviewSurfaceView = (PreviewSurfaceView) findViewById(R.id.preview_surface_view);
        vPreview = mPreviewSurfaceView;
        surfaceHolder = mPreviewSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Opens a chooser for any image. ivGallery stays disabled until onActivityResult. If no
     * activity can handle the intent, only a toast is shown.
     */
    private void loadFromGallery() {
        ivGallery.setEnabled(false);
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getText(R.string.select_picture)),
                    SELECT_PICTURE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showToast("本机型不支持加载照片！");
        }
    }

    /**
     * Handles two kinds of result. A gallery pick moves on to onGotPicture. Any other result comes
     * back from the photo adjust screen and is forwarded to this activity's caller unless it asks
     * to return to the camera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PICTURE: {
                ivGallery.setEnabled(false);
                if (resultCode == RESULT_OK) {
                    String selectedImagePath = null;
                    if (data != null) {
                        // API 19 and later resolve the returned URI through getImagePathForKitkat;
                        // older versions use getImagePath.
                        if (Build.VERSION.SDK_INT > 18) {
                            selectedImagePath = Util.getImagePathForKitkat(this, data.getData());
                        } else {
                            selectedImagePath = Util.getImagePath(this, data.getData());
                        }
                    }
                    if (selectedImagePath != null) {
                        // Returning here skips re-enabling the gallery button and the clickable
                        // reset below while the next screen opens.
                        onGotPicture(selectedImagePath, false);
                        return;
                    } else {
                        showToast(R.string.err_not_exist_image);
                    }
                } else if (resultCode != RESULT_CANCELED) {
                    showToast(R.string.err_fail_select_picture);
                }
                // pay attention to its location!
                ivGallery.setEnabled(true);
            }
            break;
            default: {
                // BACK_TO_CAMERA keeps this screen open. Any other code is passed back with the
                // material id attached, and the activity finishes.
                if (resultCode != ActivitysParam.BACK_TO_CAMERA) {
                    if (data == null) {
                        data = new Intent();
                    }
                    data.putExtra("qFace_material_id", LoginDelegate.getMateriaId());
                    this.setResult(resultCode, data);
                    this.finish();
                }
            }
            break;
        }
        // Restores clicks after returning to the camera or after a failed or cancelled gallery
        // pick.
        loCameraSwitch.setClickable(true);
        btnShot.setClickable(true);
    }


    /**
     * Puts the camera into continuous focus, passing handler and CAMERA_AUTOFOCUSMOVE for its
     * reports.
     */
    public void onAutoFocus() {
        cameraManager.setContinuousFocusMode(handler, CAMERA_AUTOFOCUSMOVE);
    }

    /**
     * Shows the surface view again after onStop hid it and resets the click guard. The camera
     * opens here only if the surface already exists; otherwise surfaceCreated opens it once the
     * surface is rebuilt.
     */
    private void resume() {
        mPreviewSurfaceView.setVisibility(View.VISIBLE);
        ivGallery.setEnabled(true);
        ivGallery.setClickable(true);
        isHandlingButtonClick = false;
        TSLog.d("time stamp 102");
        if (hasSurface) {
            initCamera(surfaceHolder);
        }
        ivGallery.setVisibility(View.VISIBLE);
        TSLog.d("time stamp 103");

    }

    /**
     * Sent on every pause, with the plugin file and name in the extras.
     */
    private void sendLaunchCompletedBroadcast() {
        Intent intent = new Intent("action_launch_completed");
        Bundle bundle = new Bundle();
        bundle.putString("plugin_apk", "DEmoji.apk");
        bundle.putString("plugin_name", "DEmoji");
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    final void setCameraDisplayOrientation() {
        cameraManager.setCameraDisplayOrientation(this);
    }

    /**
     * Cancel result used by the back key and the cancel button. As on the other exits, the
     * material id from LoginDelegate is attached.
     */
    private void setCancelResultToQQ() {
        Intent intent = new Intent();
        intent.putExtra("qFace_material_id", LoginDelegate.getMateriaId());
        setResult(RESULT_CANCELED, intent);
    }

    /**
     * The enabled state of btnShot doubles as the in-flight guard. It is switched off before
     * takePicture so a second tap cannot start another capture. The capture reports to
     * cameraHandler with CameraMsg.TAKEPICTURE.
     */
    private void shot() {
        TSLog.d("takepicture");
        ivGallery.setEnabled(false);
        if (btnShot.isEnabled()) {
            btnShot.setEnabled(false);
            cameraManager.takePicture(cameraHandler, CameraMsg.TAKEPICTURE);
        }
    }

    /**
     * Fades the ivMask cover. show=true fades it from opaque to clear over 2000 ms and then hides
     * it. show=false fades it in over 500 ms and leaves it visible. A show request while the mask
     * is already GONE does nothing, so the preview does not flash.
     */
    final void showPreviewWithAnimation(final boolean show) {
        final View view = findViewById(R.id.ivMask);
        if (!show || view.getVisibility() != View.GONE) {
            view.setVisibility(View.VISIBLE);
            long duration = 500;
            float fromAlpha = 1f;
            float toAlpha = 0f;
            if (show) {
                duration = 2000;
            } else {
                fromAlpha = 0f;
                toAlpha = 1f;
            }
            Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
            animation.setDuration(duration);
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (show) {
                        view.setVisibility(View.GONE);
                    }
                }
            };

            animation.setAnimationListener(animationListener);
            view.startAnimation(animation);
        }

    }

    /**
     * Scans camera ids from the highest down and selects the first front-facing one, which is the
     * highest-numbered front camera, and hides the flash button for it. With one camera, or when
     * getNumberOfCameras is missing and the count stays 0, the camera preference is left
     * unchanged.
     */
    @TargetApi(9)
    private void startWithFrontCamera() {
        int numberOfCameras = 0;
        try {
            numberOfCameras = Camera.getNumberOfCameras();
        } catch (NoSuchMethodError e) {
        }
        if (numberOfCameras > 1) {
            for (int i = numberOfCameras - 1; i >= 0; i--) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    loCameraFlash.setVisibility(View.GONE);
                    isCameraFlashShow = false;
                    updateFlashAndSwithBg();
                    cameraManager.getCameraPreference().setCameraId(i);
                    loCameraSwitch.setContentDescription("相机选取其正面按钮，在正面相机和背面相机中切换");
                    break;
                }
            }
        }
    }


    /**
     * Disables the switch and fades the mask over the preview, then drops cameraHandler and asks
     * CameraManager to switch. The button comes back through changeCameraSwitch(true), for example
     * from ENABLE_CAMERASWITCH 3 seconds after a later CAMERA_OPEN_DONE.
     */
    private void switchCamera() {
        if (btnCameraSwitchDisabled) {
            TSLog.d("switchCamera disabled.");
            return;
        }
        TSLog.i("switchCamera ...");
        btnCameraSwitchDisabled = true;
        loCameraSwitch.setEnabled(false);
        showPreviewWithAnimation(false);

        if (cameraHandler != null) {
            cameraHandler.quitSynchronously();
            cameraHandler.sendEmptyMessage(CAMERA_CLOSING);
            cameraHandler = null;
        }

        cameraManager.switchCamera();
    }

    /**
     * Validates the resource and save folders, loads mask.png into the overlay, and finally checks
     * the resource version. If mask.png does not decode, the error dialog is shown when the file
     * is missing or FileType.isImageFile reports it as an image. In the other cases the version
     * check still runs.
     */
    private void uiDataInit() {
        if (!verifyPath()) {
            showResErrDialog();
        } else {
            Bitmap maskBitmap = BitmapUtil.decodeFile(mResPath + "mask.png");
            if (maskBitmap != null) {
                maskImageView.setImageBitmap(maskBitmap);
            } else {
                if (!new File(mResPath + "mask.png").exists() || FileType.isImageFile(mResPath + "mask.png")) {
                    TSLog.i("plugin ResFile is wrong or not exist!---" + mResPath + "mask.png");
                    showResErrDialog();
                    return;
                }
            }
            checkResVersion();
        }
    }

    /**
     * Runs after each open so that the flash button and the preview crop match the current camera.
     */
    final void updateCameraUI() {
        updateFlashModeButton();
        adjustPreviewSize();
    }

    /**
     * 根据相机的正反切换 更新顶部导航栏的背景
     */
    private void updateFlashAndSwithBg() {
        // The tall layout needs no change here. In the short layout, no buttons hides the
        // container, two buttons each get a left or right segment background, and a single button
        // shares one background on the container.
        if (isTopbarTransparent) {
            if (!isCameraSwitchShow && !isCameraFlashShow) {
                loCameraTop_short_chose.setVisibility(View.GONE);
            } else if (isCameraSwitchShow && isCameraFlashShow) {
                loCameraTop_short_chose.setBackgroundDrawable(null);
                loCameraFlash.setBackgroundResource(R.drawable.qvip_emoji_qcamer_zebra_left_btn_bg);
                loCameraSwitch.setBackgroundResource(R.drawable.qvip_emoji_qcamer_zebra_right_btn_bg);
            } else {
                loCameraTop_short_chose.setBackgroundDrawable(getResources().getDrawable(R.drawable.qvip_emoji_short_top_one_bg));
                loCameraTop_short_chose.setVisibility(View.VISIBLE);
                loCameraFlash.setBackgroundDrawable(null);
                loCameraSwitch.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Hides the flash button when the camera cannot change mode. Otherwise it shows the icon and
     * description for on, off or auto. Any other mode string keeps the previous icon.
     */
    private void updateFlashModeButton() {
        if (!cameraManager.canChangeFlashMode()) {
            loCameraFlash.setVisibility(View.GONE);
            isCameraFlashShow = false;
            updateFlashAndSwithBg();
        } else {
            loCameraFlash.setVisibility(View.VISIBLE);
            isCameraFlashShow = true;
            updateFlashAndSwithBg();
            String flashMode = cameraManager.getFlashMode();
            if (flashMode.equals("on")) {
                ivComeraFlash.setImageResource(R.drawable.qvip_emoji_camera_flash_y);
                loCameraFlash.setContentDescription("闪光灯打开，切换闪光灯模式");
            } else if (flashMode.equals("off")) {
                ivComeraFlash.setImageResource(R.drawable.qvip_emoji_camera_flash_n);
                loCameraFlash.setContentDescription("闪光灯关闭，切换闪光灯模式");
            } else if (flashMode.equals("auto")) {
                ivComeraFlash.setImageResource(R.drawable.qvip_emoji_camera_flash_a);
                loCameraFlash.setContentDescription("闪光灯自动，切换闪光灯模式");
            }
        }
    }

    /**
     * 校验资源文件夹 a.资源文件夹是否存在,内容是否完整 b.保存目录是否存在,不存在尝试创建 c.校验成功 返回true 否则 false
     */
    private boolean verifyPath() {
        // Succeeds only if mResPath is non-blank and exists, mSavePath is non-blank,
        // isAllSubDirectoryNotEmpty accepts the resource folder, and the save folder exists or
        // mkdir creates it. mkdir creates only the last path level, so a missing parent gives
        // false.
        boolean result = false;

        if (mResPath != null && !"".equals(mResPath.trim()) && (new File(mResPath).exists())) {
            if (mSavePath != null && !"".equals(mSavePath.trim())) {
                if (isAllSubDirectoryNotEmpty(new File(mResPath))) {
                    File dif = new File(mSavePath);
                    if (!dif.exists()) {
                        TSLog.i("plugin parameter - mResPath=" + mResPath + "create mSavePath=" + mSavePath);
                        result = dif.mkdir();
                    } else {
                        TSLog.i("plugin parameter - mResPath=" + mResPath + " mSavePath=" + mSavePath);
                        result = true;
                    }
                }
            } else {
                TSLog.d("plugin parameter - mSavePath is wrong!---" + mSavePath);
            }
        } else {
            TSLog.d("plugin parameter - mResPath is wrong or not exist!---" + mResPath);
        }
        return result;
    }

    public Handler getCameraHandler() {
        return cameraHandler;
    }

    /**
     * Back is ignored until onUILoaded runs and while another button action is in progress.
     * Otherwise the cancel result is set before the default finish.
     */
    @Override
    public void onBackPressed() {
        if (!isUILoaded) // 初始化未完成
        {
            return;
        }
        if (isHandlingButtonClick) {
            return;
        }
        setCancelResultToQQ();
        super.onBackPressed();
    }


    /**
     * Each switch, shot or gallery action sets isHandlingButtonClick, so later taps are ignored
     * until changeCameraSwitch or resume clears it. Switch and shot also wait until
     * CAMERA_AUTO_FOCUS_PERIOD has passed since mLastAutoFocusTime. Flash and cancel respect the
     * flag but do not set it.
     */
    @Override
    public void onClick(View view) {
        if (isHandlingButtonClick) {
            return;
        }
        if (view == ivGallery) {
            isHandlingButtonClick = true;
            loadFromGallery();
            DemojiPluginProxy.reportController_reportClickEvent("P_CliOper", "SNS", "", "qface", "Clk_Qalbum", 0, 0, "", "", "", "");
        } else if (view == loCameraSwitch)

        {
            boolean isFocusTime = System.currentTimeMillis() - mLastAutoFocusTime >= CAMERA_AUTO_FOCUS_PERIOD;
            if (isFocusTime) {
                isHandlingButtonClick = true;
                switchCamera();
            }
        } else if (view == btnShot) {
            boolean isFocusTime = System.currentTimeMillis() - mLastAutoFocusTime >= CAMERA_AUTO_FOCUS_PERIOD;
            if (isFocusTime) {
                isHandlingButtonClick = true;
                shot();
                DemojiPluginProxy.reportController_reportClickEvent("P_CliOper", "SNS", "", "qface", "Clk_Qphoto", 0, 0, "", "", "", "");
            }
        } else if (view == loCameraFlash) {
            // Flash modes cycle on, off, auto, then on again. An unknown mode is left as it is,
            // but the button is still refreshed.
            if (cameraManager.canChangeFlashMode()) {
                String flashMode = cameraManager.getFlashMode();
                if (flashMode.equals("on")) {
                    cameraManager.changeFlashMode("off");
                } else if (flashMode.equals("off")) {
                    cameraManager.changeFlashMode("auto");
                } else if (flashMode.equals("auto")) {
                    cameraManager.changeFlashMode("on");
                }
                updateFlashModeButton();
            }
        } else if (view == cancelShot) {
            setCancelResultToQQ();
            finish();
            overridePendingTransition(R.anim.qvip_emoji_appear_slowly, R.anim.qvip_emoji_disappear_slowly);
        }
    }


    /**
     * Counts the instance, then requests no title and full screen before setContentView, since
     * window features must be set before content. DeviceAdapter and CameraManager are initialized
     * before create uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityCount++;
        TSLog.d("time stamp 100. instance hash:" + hashCode());

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DeviceAdapter.createInstance(this);
        CameraManager.init((Application) getApplicationContext());
        setContentView(R.layout.qvip_emoji_camera);
        create();
        DemojiPluginProxy.reportController_reportClickEvent("P_CliOper", "SNS", "", "qface", "in_Qphoto", 0, 0, "", "", "", "");
    }

    /**
     * Pending messages are removed only once the UI has loaded. The instance count is checked
     * before it is decremented, so the instance that sees a count of 1 is the last.
     */
    @Override
    protected void onDestroy() {
        if (handler != null && isUILoaded) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        // last instance: release the device adapter and end the process
        if (activityCount <= 1) {
            DeviceAdapter.destroyInstance();
            Process.killProcess(Process.myPid());
        }
        activityCount--;
    }

    /**
     * Hands the photo path, both folders, the photo's source and the current camera facing to
     * PhotoAdjustActivity. Its result returns through the default branch of onActivityResult.
     */
    public void onGotPicture(String photo_path, boolean isFromCamera) {
        ivGallery.setClickable(false);
        Intent intent = new Intent(this, PhotoAdjustActivity.class);
        intent.putExtra("source_photo_path", photo_path);
        intent.putExtra("resource_file_path", mResPath);
        intent.putExtra("qFace-save-folder", mSavePath);
        intent.putExtra("is_from_camera", isFromCamera);
        intent.putExtra("is_from_front", cameraManager.isFrontCamera());

        gotoActivityForResult(intent, DMOTION_PHOTO_ADJUST);
    }

    /**
     * Only the first back key event goes to onBackPressed, and the method then returns false.
     * Repeated events fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The launch-completed broadcast goes out on every pause, not only the first.
        sendLaunchCompletedBroadcast();
        super.onPause();
        // The camera is released on pause once it is open or the UI has loaded. An open still under
        // way before UI load is cleaned up by CAMERA_OPEN_DONE with isActive false.
        if (isUILoaded || cameraStatus == CAMERA_OPENED) {
            doClear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }


    /**
     * Hiding the SurfaceView releases its surface, so surfaceCreated fires again once resume shows
     * it. The mask covers the preview until then.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mPreviewSurfaceView.setVisibility(View.GONE);
        findViewById(R.id.ivMask).setVisibility(View.VISIBLE);
    }

    /**
     * Builds a 100 ms scale animation that keeps X at 1 and scales Y from 0 to half the measured
     * preview height, pivoting on the top-left corner. It shows the mask when it ends.
     */
    public void shutterAnimation() {
        int previewHeight = vPreview.getMeasuredHeight();
        rlPreview.requestLayout();
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 1, 0, previewHeight / 2, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        scaleAnim.setDuration(100);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.ivMask).setVisibility(View.VISIBLE);
            }
        };
        scaleAnim.setAnimationListener(listener);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * Opens the camera on the first creation only if the activity is active. If the activity is
     * not active, hasSurface is still set, so resume opens the camera later.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        TSLog.d("surfaceCreated...");
        if (!hasSurface) {
            hasSurface = true;
            holder.setSizeFromLayout();
            TSLog.d("isActive..." + isActive);
            if (isActive) {
                initCamera(holder);
            }
        }

    }

    /**
     * Clearing the flag makes the next surfaceCreated open the camera again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        TSLog.d("surfaceDestroyed...");
        hasSurface = false;
    }

    /**
     * Fits a 3:4 preview as wide as the screen and gives the leftover height to the toolbars. If
     * the leftover covers the 143 dp bottom bar, the tall layout is used with a 44 dp top bar and
     * a bottom bar of the gap minus 44 dp, so top plus bottom equals the gap. Example: 1080x1920
     * at 3 px per dp gives hPreview 1440, a gap of 480, top 132 and bottom 348. Otherwise the
     * short layout places a bottom bar of at least 55 dp.
     */
    private void adjustToolbar() {
        int bottom = Util.dip2px(this, 143);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        wPreview = outMetrics.widthPixels;
        hPreview = outMetrics.widthPixels * 4 / 3;
        //  最终以手机屏幕大小为依据
        int gap = outMetrics.heightPixels - hPreview;
        int top;

        TSLog.d("wPreview：" + wPreview);
        TSLog.d("hPreview：" + hPreview);
        TSLog.d("remainHeight：" + gap);


        if (gap >= bottom) {
            isTopbarTransparent = false;
            top = Util.dip2px(this, 44);
            bottom = gap - bottom + Util.dip2px(this, 99);
            rlPreview.setPadding(0, top, 0, bottom);
        } else {
            isTopbarTransparent = true;
            top = Util.dip2px(this, 44);
            bottom = Math.max(gap, Util.dip2px(this, 55));
            rlPreview.setPadding(0, 0, 0, bottom);


            // not enough height left for a 3:4 preview: shrink it and center horizontally
            if (outMetrics.heightPixels - bottom < outMetrics.widthPixels * 4 / 3) {
                TSLog.d("hei,look here");
                // Example: 1080x1600 with a 165 px bottom bar leaves 1435 px, less than 1440, so
                // the preview becomes 1435 by 1076 with 2 px of side padding.
                hPreview = outMetrics.heightPixels - bottom;
                wPreview = hPreview * 3 / 4;
                int padding = (outMetrics.widthPixels - wPreview) / 2;
                rlPreview.setPadding(padding, 0, padding, bottom);
            }
        }

        TSLog.d("isTopbarTransparent：" + isTopbarTransparent);

        initView(isTopbarTransparent, top, bottom);
        rlPreview.requestLayout();
    }

    /**
     * Runs once per activity, after the first open result rather than in onCreate. It runs the
     * resource checks in uiDataInit and then enables the cancel and gallery controls.
     */
    final void onUILoaded() {
        if (isUILoaded) {
            return;
        }
        isUILoaded = true;
        TSLog.d("time stamp");
        uiDataInit();
        if (cancelShot != null) {
            cancelShot.setEnabled(true);
        }
        if (btnShot != null) {
            // Only an open camera can take the shot; after a failed open the button stays off.
            btnShot.setEnabled(cameraStatus == CAMERA_OPENED);
        }
        if (ivGallery != null) {
            ivGallery.setEnabled(true);
        }
        return;
    }

}

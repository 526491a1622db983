/*
 * Runs one file upload as a snslib task and turns the upload library's callbacks into task
 * results. run posts the start, stops when no user is logged in, asks the subclass for the library
 * task, fills in identity, login and file fields, and hands the task to the upload service,
 * returning null at once. The outcome arrives later through the callbacks: success posts whatever
 * processUppResponse makes of the response, and failure records a TaskException and posts null.
 */
package com.tencent.qqpicshow.upload.task;

import com.tencent.qqpicshow.upload.UploadConfig;
import com.tencent.snslib.Configuration;
import com.tencent.snslib.connectivity.wns.LoginDelegate;
import com.tencent.snslib.connectivity.wns.UploadTastLoginException;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.AbstractTask;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.upload.biz.UploadServiceImpl;
import com.tencent.upload.uinterface.AbstractUploadTask;
import com.tencent.upload.uinterface.IUploadTaskCallback;
import com.tentcent.qqpicshow.demoji.R;

import java.io.File;

/**
 * A wrapper of {@link AbstractUploadTask} that supports uploading of resources.
 */
public abstract class UploadTask extends AbstractTask implements IUploadTaskCallback {

    /**
     * Written into sRefer of every task that run builds.
     */
    private static final String CLIENT_REFERER = "dynamic_face";

    private File mUploadFile;

    /**
     * The check happens in the constructor, so no instance exists for a file that Checker.isEmpty
     * reports as empty.
     */
    public UploadTask(File file) {
        mUploadFile = file;
        if (Checker.isEmpty(mUploadFile)) {
            throw new IllegalArgumentException("Upload file cannot be empty");
        }
    }

    /**
     * When the device is offline, the library's message is replaced by the app's
     * network-unavailable string, but errCode is kept. The error details are set before the null
     * result is posted.
     */
    @Override
    public void onUploadError(AbstractUploadTask task, int errCode, String msg) {
        TSLog.d("Upload file failed. " + errCode + ":" + msg);
        String errMsg;
        if (!NetworkUtil.isNetworkAvailable()) {
            errMsg = Configuration.getString(R.string.msg_http_err_network_not_available);
        } else {
            errMsg = msg;
        }
        setErrorDetails(new TaskException(errCode, errMsg));

        // when error occurs, we should return null
        postResult(null);
    }

    /**
     * Both sizes are narrowed to int for postProgress.
     */
    @Override
    public void onUploadProgress(AbstractUploadTask task, long uploadedSize, long totalSize) {
        postProgress((int) uploadedSize, (int) totalSize);
    }

    @Override
    public void onUploadStateChange(AbstractUploadTask task, int state) {
    }

    /**
     * Converts the response through the subclass, passing the original upload file, then posts
     * that object as the task result.
     */
    @Override
    public void onUploadSucceed(AbstractUploadTask task, Object response) {
        TSLog.d("Upload file succeed. Processing response :: %s", response.toString());
        // Upload succeed. Process the response result
        Object result;
        result = processUppResponse(mUploadFile, response);
        postResult(result);
    }

    /**
     * Returns null in every case. The real outcome is delivered later, through postResult from the
     * callbacks or through onTaskFailed when no user is logged in.
     */
    @Override
    public Object run() {
        postStart();

        // Login is checked before anything is built, so no upload task is created and the service
        // is not called without a login.
        if (!LoginDelegate.hasLoggedIn()) {
            TSLog.e("not login yet, exit upload");

            onTaskFailed(null, new UploadTastLoginException(Error.NOT_LOGGED_IN,
                    Error.getErrorMessage(Error.NOT_LOGGED_IN)));
            return null;
        }

        AbstractUploadTask task = buildUploadTask();
        // The action reads this flowId back from its task when it builds an UploadPictureResult.
        task.flowId = UploadConfig.getFlowId();

        task.iUin = LoginDelegate.getUinAsLong();
        TSLog.i("task.identity:" + task.iUin);

        task.sRefer = CLIENT_REFERER;
        // build request

        task.iSync = 0;

        task.iLoginType = 6;
        task.vLoginData = LoginDelegate.getHa3();
        TSLog.i("task.vLoginData:" + task.vLoginData);

        task.uploadFilePath = mUploadFile.getAbsolutePath();
        task.sRefer = CLIENT_REFERER;

        // The callback is attached before upload is called, so the service can report progress,
        // success and errors back to this task.
        task.uploadTaskCallback = this;
        UploadServiceImpl.getInstance().upload(task);
        return null;
    }

    protected abstract AbstractUploadTask buildUploadTask();

    protected abstract Object processUppResponse(File file, Object response);

}

/*
 * Shared base for upload actions: the constructor has the subclass pack the request bytes and
 * refuses to build an action without them, and the finish handler has the subclass decode the
 * server response. A decoded result goes to the task callback before the parent's finish handling
 * runs, while a failed decode cancels the action instead. Subclasses supply only packData and
 * resolveUploadResult.
 */
package com.tencent.qqpicshow.upload.impl;

import android.util.Log;

import com.tencent.upload.biz.UploadActionFlowWrapper;
import com.tencent.upload.common.UploadLog;
import com.tencent.upload.uinterface.AbstractUploadResult;
import com.tencent.upload.uinterface.AbstractUploadTask;

public abstract class BaseUploadAction extends UploadActionFlowWrapper {

    /**
     * packData runs inside this constructor, before subclass field initializers have run, so
     * implementations must rely only on the task argument. Any exception from packing is logged
     * and then rethrown as is, unwrapped. A null result with no exception throws a generic
     * Exception instead.
     */
    public BaseUploadAction(AbstractUploadTask task) {
        super(task);
        // 初始化请求发送的数据
        Exception exception = null;
        try {
            mUploadFileInfoReqBytes = packData(task);
        } catch (Exception e) {
            exception = e;
            UploadLog.w("FlowWrapper", e);
        }
        if (null == mUploadFileInfoReqBytes) {
            if (null != exception) {
                throw sneakyThrow(exception);
            } else {
                throw sneakyThrow(new Exception("SweetUploadPictureAction() pack mUploadVideoInfoReq=null."));
            }
        }

        // Built only after packing has produced bytes, since every failed pack throws before
        // reaching here.
        mSvcRequestHead = createSvcRequestHead(task);
    }

    /**
     * A decode exception is logged and its stack trace becomes the cancel message. A null result
     * with no exception gets a fixed message and sets isDefaultConstProp to true. Either way the
     * action is cancelled with code 500 and the parent handler is skipped.
     */
    @Override
    protected void processFileUploadFinishRsp(byte[] rspData) {
        AbstractUploadResult swUploadPicRsp = null;
        boolean isDefaultConstProp = false;
        String tempErrorMessage = null;
        try {
            swUploadPicRsp = resolveUploadResult(rspData);
        } catch (Exception exception) {
            tempErrorMessage = Log.getStackTraceString(exception);
            UploadLog.w("FlowWrapper", exception);
        }
        if (null == swUploadPicRsp) {
            if (null == tempErrorMessage) {
                tempErrorMessage = "processFileUploadFinishRsp() unpack SWUploadPicRsp=null. " + rspData;
                isDefaultConstProp = true;
            }
            cancelActionForException(500, 0, true,
                    isDefaultConstProp, tempErrorMessage, null);
        } else {
            // The callback is optional, and success still continues to the parent handler when
            // none is set.
            if (null != mUploadTaskCallback) {
                mUploadTaskCallback.onUploadSucceed(mAbstractUploadTask, swUploadPicRsp);
            }
            super.processFileUploadFinishRsp(rspData);
        }
    }

    protected abstract AbstractUploadResult resolveUploadResult(byte[] rspData);
    protected abstract byte[] packData(AbstractUploadTask task);

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }
}

/*
 * Relays upload lifecycle events, posted as Messages, to one UppHandlerObserver on the thread
 * whose Looper this Handler is bound to. Senders set msg.what to one of the UPP_UPLOAD_* codes and
 * put payloads in the Message's data Bundle under the RSP, TASKEXCP, TOTALSIZE and CURSIZE keys.
 * handleMessage unpacks those payloads and calls the matching observer method. Messages with any
 * other code are ignored.
 */
package com.tencent.qqpicshow.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpicshow.upload.impl.UploadPictureResult;
import com.tencent.snslib.task.TaskException;

public class UppUploaderHandler extends Handler
{

    /**
     * Receives every decoded event; it is set once in the constructor, and while it is null every
     * message is dropped.
     */
    private UppHandlerObserver uppHanderObserver;

    public static final String RSP = "result";

    public static final String TASKEXCP = "exception";

    public static final String TOTALSIZE = "totalsize";

    public static final String CURSIZE = "cursize";

    public static final int UPP_UPLOAD_OK = 0x101;

    public static final int UPP_UPLOAD_FAIL = 0x102;

    public static final int UPP_UPLOAD_START = 0x103;

    public static final int UPP_UPLOAD_PROGRESS = 0x104;

    public static final int UPP_UPLOAD_CANCEL = 0x105;

    public UppUploaderHandler(UppHandlerObserver in_uppHanderObserver)
    {
        uppHanderObserver = in_uppHanderObserver;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (uppHanderObserver == null) return;
        // Each case reads only the keys its event needs; a key missing from the Bundle arrives as
        // null, or as 0 for the two sizes.
        switch (msg.what)
        {
            case UPP_UPLOAD_OK:
            {
                Bundle bundle = msg.getData();
                if (bundle != null)
                {
                    // The cast throws ClassCastException if a sender stored any other type under
                    // RSP.
                    UploadPictureResult rsp = (UploadPictureResult) bundle.get(RSP);
                    uppHanderObserver.uppUploadOk(rsp);
                }
                else
                {
                    uppHanderObserver.uppUploadOk(null);
                }
            }
                break;

            case UPP_UPLOAD_FAIL:
            {
                Bundle bundle = msg.getData();
                if (bundle != null)
                {
                    UploadPictureResult rspFail = (UploadPictureResult) bundle.get(RSP);
                    TaskException exp = (TaskException) bundle.get(TASKEXCP);
                    uppHanderObserver.uppUploadFail(rspFail, exp);
                }
                else
                {
                    uppHanderObserver.uppUploadFail(null, null);
                }
            }
                break;

            case UPP_UPLOAD_START:
            {
                uppHanderObserver.uppUploadStart();
            }
                break;

            case UPP_UPLOAD_PROGRESS:
            {
                Bundle bundle = msg.getData();
                if (bundle != null)
                {
                    // Both sizes are read as int, so a value stored under another type reads as 0;
                    // the observer gets total first, then current, e.g. 1000 and 250 when a
                    // quarter is sent.
                    int total = bundle.getInt(TOTALSIZE);
                    int cursize = bundle.getInt(CURSIZE);
                    uppHanderObserver.uppUploadProgressUpdated(total, cursize);
                }
                else
                {
                    uppHanderObserver.uppUploadProgressUpdated(0, 0);
                }
            }
                break;
            case UPP_UPLOAD_CANCEL:
                Bundle bundle = msg.getData();
                if (bundle != null)
                {
                    UploadPictureResult rsp = (UploadPictureResult) bundle.get(RSP);
                    uppHanderObserver.uppUploadCancle(rsp);
                }
                else
                {
                    uppHanderObserver.uppUploadCancle(null);
                }
            default:
            {
            }
            break;
        }
    }

    /**
     * Each message produces one callback on the handler's thread; for OK, FAIL and CANCEL the
     * result or exception is null when the sender attached none.
     */
    public interface UppHandlerObserver
    {
        public void uppUploadOk(UploadPictureResult rsp);

        public void uppUploadFail(UploadPictureResult rspFail, TaskException exception);

        public void uppUploadStart();

        public void uppUploadProgressUpdated(int totalSize, int curSize);

        public void uppUploadCancle(UploadPictureResult cancleRsp);
    }

}

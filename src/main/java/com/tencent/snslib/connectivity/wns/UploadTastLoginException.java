/*
 * A TaskException subtype that adds no fields or behaviour; its three constructors pass the error
 * code, message and cause straight to the matching TaskException constructors, so getErrorCode
 * works unchanged.
 */
package com.tencent.snslib.connectivity.wns;

import com.tencent.snslib.task.TaskException;

public class UploadTastLoginException extends TaskException {
    private static final long serialVersionUID = -5168110666607867312L;

    public UploadTastLoginException(int errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    public UploadTastLoginException(int errorCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
    }

    public UploadTastLoginException(int errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
}

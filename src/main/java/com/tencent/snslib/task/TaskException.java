/*
 * Checked exception that carries an integer error code alongside the usual message and cause;
 * every constructor requires a code, which getErrorCode later returns.
 */
package com.tencent.snslib.task;

public class TaskException extends Exception {
    public static final int ERROR_CODE_SUCCESSFUL = 0;

    public static final int ERROR_CODE_THREAD_MANAGEMENT_ERROR = 6000001;

    private static final long serialVersionUID = -1053643297931040840L;

    private int mErrorCode;

    public TaskException(int errorCode, String detailMessage) {
        super(detailMessage);
        mErrorCode = errorCode;
    }

    public TaskException(int errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        mErrorCode = errorCode;
    }

    /**
     * With only a cause, the message becomes the cause's toString, as Throwable(Throwable) does.
     */
    public TaskException(int errorCode, Throwable throwable) {
        super(throwable);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

package com.tencent.snslib.task;

public interface TaskListener {
    public void onTaskStart();
    /**
     * uploadSize counts progress toward totalSize.
     */
    public void onTaskProgressUpdated(int uploadSize, int totalSize);
    public void onTaskFinished(Object result);
    public void onTaskCancelled(Object result);
    public void onTaskFailed(Object result, TaskException taskException);
}

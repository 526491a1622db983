/*
 * Callbacks for a task's life cycle, typed by its result, with progress reported as a size pair.
 */
package com.tencent.snslib.task;

public interface TaskListener<T> {
    public void onTaskStart();
    public void onTaskProgressUpdated(int uploadSize, int totalSize);
    public void onTaskFinished(T result);
    public void onTaskCancelled(T result);
    public void onTaskFailed(T result, TaskException taskException);
}

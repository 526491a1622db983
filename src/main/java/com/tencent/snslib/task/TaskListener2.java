/*
 * Single callback that reports a task's new result by its integer id.
 */
package com.tencent.snslib.task;

public interface TaskListener2 {
    public void onTaskDataChanged(int taskId, Object result);
}

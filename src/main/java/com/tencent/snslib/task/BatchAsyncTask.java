/*
 * Runs the added tasks in sequence within its own run method.
 */
package com.tencent.snslib.task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BatchAsyncTask extends AbstractAsyncTask {
    private List mTasks = new ArrayList();

    public void addTask(AbstractAsyncTask task) {
        mTasks.add(task);
    }

    @Override
    protected Object run() {
        // The result comes from the last task run, or is null if none were added; the first task
        // reporting error details ends the loop, and its details become this batch's.
        Object result = null;
        for (Iterator it = mTasks.iterator(); it.hasNext(); ) {
            AbstractAsyncTask task = (AbstractAsyncTask) it.next();
            result = task.run();

            if (task.getErrorDetails() != null) {
                setErrorDetails(task.getErrorDetails());
                break;
            }
        }
        return result;
    }
}

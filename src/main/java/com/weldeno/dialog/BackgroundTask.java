/*
 * Subclasses must supply doInBackground and may override the two empty hooks; execute chains all
 * three, and a single main-thread post carries the background result to onPostExecute.
 */
package com.weldeno.dialog;

import com.weldeno.internal.ThreadUtil;
import com.weldeno.task.TaskExecutor;

/**
 * onPreExecute 在调用线程执行，doInBackground 在后台线程执行，其结果交给主线程的 onPostExecute。
 */
public abstract class BackgroundTask {

    public void onPreExecute() {
    }

    public abstract Object doInBackground();

    public void onPostExecute(Object result) {
    }

    public void execute() {
        onPreExecute();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The result is kept in a final local so the posted runnable can pass it on
                // unchanged, including null.
                final Object result = doInBackground();
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}

package com.weldeno.dialog;

import com.weldeno.internal.ThreadUtil;

class BackgroundTask$1 implements Runnable {
    final BackgroundTask task;

    BackgroundTask$1(final BackgroundTask task) {
        this.task = task;
    }

    /**
     * Runs doInBackground on the calling thread, then hands the result to the main thread.
     */
    @Override
    public void run() {
        final Object result = this.task.doInBackground();
        ThreadUtil.runOnMainThread(new BackgroundTask$1$1(this, result));
    }
}

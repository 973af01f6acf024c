/*
 * Background task for switching accounts. It shows the loading dialog before the work and queues
 * the account load on a DelayedExecutor with a 500 ms delay. When the task completes it dismisses
 * the dialog and calls finish() on the callback.
 */
package com.weldeno.moduel.game;

import android.app.Activity;

import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.dialog.BackgroundTask;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.util.DelayedExecutor;

public class SwitchAccountTask extends BackgroundTask {

    /**
     * Package-private so SwitchAccountRunnable can read it.
     */
    Activity activity;
    private SwitchAccountCallBack callback;

    public SwitchAccountTask(Activity activity, SwitchAccountCallBack callBack) {
        this.activity = activity;
        this.callback = callBack;
    }

    @Override
    public void onPreExecute() {
        LoadingDialog2.show(activity);
    }

    @Override
    public Object doInBackground() {
        // The result is always null, so onFinish receives null.
        return runDelayedSwitch();
    }

    @Override
    public void onPostExecute(Object obj) {
        onFinish((Boolean) obj);
    }

    public Boolean runDelayedSwitch() {
        new DelayedExecutor(500L).execute(new SwitchAccountRunnable(this));
        return null;
    }

    public void onFinish(Boolean result) {
        LoadingDialog2.dismiss();
        if (callback != null) {
            callback.finish();
        }
    }

}

/*
 * Bridges the enter-game request result to the public EnterGameCallBack. It closes the loading
 * dialog if enterGame opened it. It then either signals success and notifies LifeCycleManager, or
 * shows the retry/cancel error dialog.
 */
package com.weldeno.moduel.game;

import android.app.Activity;

import com.weldeno.api.EnterGameCallBack;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.net.ResultCallback;
import com.weldeno.ui.widget.LoadingDialog2;

final class EnterGameListener implements ResultCallback<String> {
    
    final boolean showLoading;
    final EnterGameCallBack callback;
    final Activity activity;

    EnterGameListener(boolean showLoading, EnterGameCallBack callback, Activity activity) {
        this.showLoading = showLoading;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        // Matches the showLoading flag given to enterGame, so a dialog is dismissed only when this
        // request opened it.
        if (showLoading) {
            LoadingDialog2.dismiss();
        }
        if (callback != null) {
            callback.success();
        }
        LifeCycleManager.getInstance().onEnterGameSuccess();
    }

    @Override
    public void onError(int errCode, String msg) {
        if (showLoading) {
            LoadingDialog2.dismiss();
        }
        // Builds the dialog on the activity captured when the request was made.
        EnterGameHelper.showEnterGameError(activity, callback, errCode, msg);
    }
}

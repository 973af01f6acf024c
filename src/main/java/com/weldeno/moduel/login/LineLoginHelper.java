/*
 * Runs the LINE SDK login screen for a result and turns its outcome into one AccountLoginListener
 * call. startLogin launches the login intent, then registers this object with LifeCycleManager so
 * the shared activity-result dispatch reaches it. handleActivityResult claims only results with
 * its own request code and maps success, cancel and any other response code to the listener's
 * three callbacks.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Intent;

import com.ixdevel.res.RR;
import com.weldeno.util.Logger;
import com.weldeno.internal.ActivityResultHandler;
import com.weldeno.internal.LifeCycleManager;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

/**
 * Line登录. Reports (accessToken, userId, displayName) to the AccountLoginListener.
 */
public class LineLoginHelper implements ActivityResultHandler {

    private static final String TAG = "LineLogin";
    /**
     * Marks this helper's result; handleActivityResult returns false for every other code so other
     * handlers can take it.
     */
    private static final int REQUEST_CODE = 1235;

    private Activity activity;
    private AccountLoginListener listener;

    public LineLoginHelper(Activity activity, AccountLoginListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void startLogin() {
        try {
            activity.startActivityForResult(LineLoginApi.getLoginIntent(activity), REQUEST_CODE);
            LifeCycleManager.getInstance().addActivityResultListener(this);
        } catch (Exception e) {
            // A failure to build or launch the intent is reported as error -2 with the generic
            // failed message, the same as a failed login result.
            Logger.error(e, TAG, "startLogin");
            listener.onLoginError(-2, RR.getFailedMessage());
        }
    }

    @Override
    public boolean handleActivityResult(Activity activity, Intent data, int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE) return false;
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        Logger.debug(TAG, "onActivityResult", result.getResponseCode());
        if (result.getResponseCode() == LineApiResponseCode.SUCCESS) {
            listener.onLoginSuccess(result.getAccessToken(), result.getUserId(), result.getDisplayName());
        } else if (result.getResponseCode() == LineApiResponseCode.CANCEL) {
            listener.onLoginCancel();
        } else {
            listener.onLoginError(-2, RR.getFailedMessage());
        }
        return true;
    }
}

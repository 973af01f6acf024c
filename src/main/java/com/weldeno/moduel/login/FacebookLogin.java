/*
 * Wraps the Facebook SDK login and turns its results into LoginListener calls. The constructor
 * registers a callback on the shared LoginManager. startLogin either reports a cached valid token
 * at once or opens Facebook login with the public_profile read permission and registers this
 * object with LifeCycleManager for activity results. handleActivityResult forwards the first
 * result to the CallbackManager, which fires the registered callback.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Intent;

import com.ixdevel.res.RR;
import com.weldeno.util.Logger;
import com.weldeno.internal.ActivityResultHandler;
import com.weldeno.internal.LifeCycleManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Facebook登录
 */
public class FacebookLogin implements ActivityResultHandler {

    private static final String TAG = "FacebookLogin";

    Activity activity;
    LoginListener listener;
    CallbackManager callbackManager;

    public FacebookLogin(Activity activity, LoginListener listener) {
        this.activity = activity;
        this.listener = listener;
        initCallback();
    }

    private void initCallback() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken token = loginResult.getAccessToken();
                        Logger.debug(TAG, "onSuccess", token.getUserId());
                        // Passes the Facebook user id as userId and the access token string as
                        // userSign.
                        listener.onLoginSuccess(token.getUserId(), token.getToken());
                    }

                    @Override
                    public void onCancel() {
                        Logger.debug(TAG, "onCancel");
                        listener.onLoginCancel();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Logger.error(e, TAG, "onError", e.getMessage());
                        // Every SDK error maps to code -2 with the generic failure message; the
                        // exception text is only logged.
                        listener.onLoginError(-2, RR.getFailedMessage());
                    }
                });
    }

    public void startLogin() {
        // A cached, unexpired token skips the login screen and reports success at once, before
        // startLogin returns.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        Logger.debug(TAG, "isLoggedIn", isLoggedIn);
        // 检测是否已经登录
        if (!isLoggedIn) {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
            // Registered after the login call so the result that comes back can reach the
            // CallbackManager.
            LifeCycleManager.getInstance().addActivityResultListener(this);
        } else {
            listener.onLoginSuccess(accessToken.getUserId(), accessToken.getToken());
        }
    }

    @Override
    public boolean handleActivityResult(Activity activity, Intent data,
                                        int requestCode, int resultCode) {
        Logger.debug(TAG, "onActivityResult", requestCode, resultCode);
        boolean handled = false;
        // Any request code is forwarded. The manager is dropped after one use, so later calls
        // return false without forwarding anything.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            callbackManager = null;
            handled = true;
        }
        return handled;
    }
}

/*
 * Supplies the Activity a login request runs in and receives its outcome.
 */
package com.weldeno.moduel.login.request;

import android.app.Activity;

public interface LoginRequestHost {
    Activity getActivity();

    void onLoginError(int type, String msg);

    void onLoginSuccess();
}

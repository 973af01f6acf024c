package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.internal.SessionManager;
import com.weldeno.internal.StatManager;

/**
 * 登录操作调起
 */
public class LoginLauncher {

    /**
     * 登录操作调起
     */
    public static void launchLogin(final Activity activity, boolean allowAutoLogin) {
        boolean needAutoLogin = SessionManager.getInstance().hasAccounts();
        // Reported before either dialog opens.
        StatManager.getInstance().reportLogin();
        // Auto login needs stored accounts and allowAutoLogin true; otherwise the full dialog opens.
        if (needAutoLogin && allowAutoLogin) {
            // auto login
            new AutoLoginDialog(activity).show();
        } else {
            // normal login
            new LoginDialog(activity).show();
        }
    }
}

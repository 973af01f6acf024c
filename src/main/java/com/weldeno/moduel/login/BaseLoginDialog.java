/*
 * Base for the login dialogs: it holds the shared LoginChannelState and routes login success,
 * events and exit to the LifeCycleManager singleton. Closing a dialog does not end it directly; it
 * asks through a LogoutDialog first.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.weldeno.dialog.BaseDialog;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.internal.LoginChannelState;
import com.weldeno.moduel.session.LogoutDialog;

/**
 * 登陆Dialog基类
 * <p>
 * 声明数据引用,弹出session退出dialog,
 * 成功打开登陆成功面板|发出事件,
 * 请求取消登陆,
 * 父类方法声明
 */
abstract public class BaseLoginDialog extends BaseDialog {
    // session
    protected LoginChannelState session;

    public BaseLoginDialog(Activity owner) {
        super(owner);
        // Fetched once per dialog from the singleton.
        this.session = LoginChannelState.getInstance();
    }

    /**
     * 打开登陆成功面板
     */
    protected void openLoginPanel() {
        LifeCycleManager.getInstance().onLoginSuccess(activity);
    }

    /**
     * 发出事件
     */
    protected void notifyLogin(String eventId) {
        LifeCycleManager.getInstance().onSdkEvent(eventId);
    }

    /**
     * 取消登陆请求
     */
    protected void cancelLogin() {
        LifeCycleManager.getInstance().onLoginExit();
    }

    /**
     * 布局形成
     */
    protected View inflateLayout(int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void closeDialog() {
        // The Runnable dismisses this dialog and then reports the login exit; this dialog stays as
        // it is until LogoutDialog runs it.
        LogoutDialog logoutDialog = new LogoutDialog(activity, new Runnable() {
            @Override
            public void run() {
                dismiss();
                cancelLogin();
            }
        });
        logoutDialog.show();
    }
}

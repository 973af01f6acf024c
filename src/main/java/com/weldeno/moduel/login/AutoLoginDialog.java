/*
 * Shows a confirmation box that signs the stored current account in after a two-second delay
 * unless the user picks switch account first. onShown builds the spinner and welcome text, then
 * schedules the delayed login. The click handler and the delayed task share autoLoginPending and
 * switchRequested under a lock on the dialog, so only one of them takes effect. A started login
 * reports back through onLoginSuccess or onLoginError, which close this box and either open the
 * login panel or fall back to the full LoginDialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevel.res.RR;
import com.weldeno.util.DensityUtil;
import com.weldeno.internal.SessionManager;
import com.weldeno.internal.common.SourceEntry;
import com.weldeno.moduel.login.request.LoginRequestHost;
import com.weldeno.moduel.login.request.NormalLoginRequest;
import com.weldeno.ui.widget.ProgressDrawable;
import com.weldeno.ui.widget.ToastUtil;

/**
 * 自动登录确认框
 */
public class AutoLoginDialog extends BaseLoginDialog implements LoginRequestHost {

    /**
     * Cleared by the delayed task once login starts; after that a switch click only closes the box
     * without opening LoginDialog.
     */
    boolean autoLoginPending = true; // 是否进行自动登录中	boolean
    /**
     * Set by the click handler; the delayed task checks it before and inside the lock and gives up
     * if it is set.
     */
    boolean switchRequested = false; // 用户是否中止了自动登录, 选择了“切换账号”	boolean
    SourceEntry account; // 当前要自动登录的帐号
    // 自动登录动画控件
    private ImageView spinnerImage;
    private ProgressDrawable spinnerDrawable;
    // 用户头像标注
    private ImageView userLogo;
    // 用户昵称控件
    private TextView usernameView;
    // 切换帐号按钮
    TextView changeUserView;

    public AutoLoginDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return getResId("ch_dialog_auto_login");
    }

    /**
     * 设置头像
     */
    private void setUserLogo(int weight) {
        int resId = RR.get("drawable", "ch_account");
        userLogo.setImageResource(resId);
    }

    /**
     * 布局初始化后, 执行操作, 启动自动登陆动画
     */
    @Override
    protected void onShown() {
        userLogo = findView("ch_user_logo");
        // 自动登录动画
        spinnerImage = findView("ch_dialog_auto_img");
        // 初始化自动登陆动画
        spinnerDrawable = new ProgressDrawable(activity, spinnerImage);
        spinnerDrawable.setBackgroundColor(0);
        // 设置导航进度条颜色
        spinnerDrawable.setColors(new int[]{0xff02b3ab});
        // 设置导航进度条大小
        int size = DensityUtil.dip2px(activity, 40);
        // The square is 40 dp in pixels, the third value is half of it and the last is 2 dp, all
        // converted by DensityUtil for the screen density.
        spinnerDrawable.setSizes(size, size, size / 2, DensityUtil.dip2px(activity, 2));
        // 设置 View 显示的图片
        spinnerImage.setImageDrawable(spinnerDrawable);
        spinnerDrawable.setArrowScale(0.25f);
        spinnerDrawable.setStartEndTrim(0, 0.8f);
        spinnerDrawable.setAlpha(255);
        // 开始自动登录布局动画
        spinnerDrawable.start();
        // 切换帐号按钮
        changeUserView = findView("ch_dialog_change_user");
        // 帐号名控件
        usernameView = findView("ch_dialog_username");
        // 切换帐号按钮点击完成, 弹出登陆弹框
        changeUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box closes on every click, even after login has begun; only a still-pending
                // auto login also opens the full login dialog.
                dismiss(); // 关闭当前窗口
                // 取消自动登录
                synchronized (AutoLoginDialog.this) {
                    if (autoLoginPending) {
                        switchRequested = true;
                        showLoginDialog();
                    }
                }
            }
        });
        // get account data
        account = SessionManager.getInstance().getCurrentAccount();
        // show nickname
        String username = account.userName;
        // The account's fields are read directly, relying on launchLogin showing this box only
        // when SessionManager reports stored accounts.
        setUserLogo(account.loginType);
        String welcome = getText("ch_login_auto_welcome");
        usernameView.setText(welcome + ":" + username);
        // 发起联网请求	进行自动登录
        usernameView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The unlocked check skips the lock in the common case; the second check inside
                // the lock decides, so a click that won the race stops the login.
                if (!switchRequested) {
                    synchronized (AutoLoginDialog.this) {
                        if (!switchRequested) {
                            autoLoginPending = false;
                            // No request is sent if the activity is already finishing when the
                            // delay ends.
                            if (!activity.isFinishing()) {
                                // The disabled button and its new text show that login is under
                                // way, so a switch can no longer be chosen.
                                changeUserView.setEnabled(false); // disable the button
                                changeUserView.setText(getText("ch_login_auto_logining"));
                                performAutoLogin(account);
                            }
                        }
                    }
                }
            }
        }, 2000); // 延迟2秒	进行登录
    }

    /**
     * 发起网络请求	登陆	,登录成功后开启登陆面板
     */
    private void performAutoLogin(SourceEntry info) {
        // Uses the stored login type, user name and password; the middle credential is passed as
        // null.
        NormalLoginRequest request = new NormalLoginRequest(this, info.loginType);
        request.setCredentials(info.userName, null, info.password);
        request.startLogin();
    }

    /**
     * create and display the LoginDialog
     */
    final void showLoginDialog() {
        new LoginDialog(activity).show();
    }

    //成功
    @Override
    public void onLoginSuccess() {
        // Closes this box before LifeCycleManager reports success for the activity.
        dismiss();
        this.openLoginPanel();
    }

    //失败
    @Override
    public void onLoginError(int error, String failInfo) {
        // An empty message skips the toast, but the box still falls back to the full login dialog.
        if (!TextUtils.isEmpty(failInfo)) {
            ToastUtil.showToast(activity, failInfo);
        }
        dismiss();
        showLoginDialog();
    }
}

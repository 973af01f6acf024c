/*
 * Builds the account panel when the dialog is shown. It looks up its views, fills in the account
 * name, wires each entry to its action, and then decides from session properties which entries are
 * visible. The switch entry is offered only when a pending action was captured at construction,
 * and that action runs once the account switch finishes. The bound-accounts entry fetches bind
 * data from the server before opening a bind dialog with this dialog as its parent. The hide entry
 * takes down the float ball and starts shake detection in its place.
 */
package com.weldeno.moduel.info;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdevel.res.RR;
import com.weldeno.dialog.BaseDialog;
import com.weldeno.api.WeldeNo;
import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.util.Logger;
import com.weldeno.util.PreferenceUtil;
import com.weldeno.utils.SafeClickListener;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.internal.LoginChannelState;
import com.weldeno.internal.SessionManager;
import com.weldeno.moduel.account.BindDialog;
import com.weldeno.moduel.account.BindEmailDialog;
import com.weldeno.moduel.account.BindItem;
import com.weldeno.moduel.account.BindType;
import com.weldeno.moduel.account.ModifyPasswordDialog;
import com.weldeno.moduel.floatball.FloatBallHelper;
import com.weldeno.moduel.floatball.ShakeDetector;
import com.weldeno.moduel.floatball.ShakeTipDialog;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.ui.widget.ToastUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Shows the logged-in account with entries for switching account, binding,
 * password, customer service, spending records and hiding the float ball.
 */
public class AccountInfoDialog extends BaseDialog {
    private View        iconView;
    private TextView    typeText;
    private View        closeView;
    private View        switchButton;
    private TextView    idText;
    private View        costLayout;
    private View        kfLayout;
    private View        hideLayout;
    private View        pwdLayout;
    private View        pwdDivider;
    private View        kfDivider;
    private View        boundLayout;
    Runnable            onSwitchFinished;

    public AccountInfoDialog(Activity context) {
        super(context);
        setDismissOnBack(true);
        // The pending action is read at construction, not when the dialog is shown, so an action
        // set later is not seen by this instance.
        onSwitchFinished = LoginChannelState.getInstance().getPendingAction();
    }

    @Override
    public int getLayoutId() {
        return getResId("ch_dialog_info");
    }

    @Override
    protected void onShown() {
        iconView = findView("ch_view_icon");
        typeText = findView("ch_text_type");
        closeView = findView("ch_view_close");
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        idText = findView("ch_text_id");
        // The label text and user name are read on each show. For example, a label "Account" and
        // user "abc" give "Account:abc".
        idText.setText(getText("ch_login_dialog_account") + ":" + SessionManager.getInstance().getUserName());
        switchButton = findView("ch_btn_1");
        costLayout = findView("ch_layout_cost");
        kfLayout = findView("ch_layout_kf");
        hideLayout = findView("ch_layout_hide");
        pwdLayout = findView("ch_layout_pwd");
        pwdDivider = findView("ch_divider_pwd");
        kfDivider = findView("ch_divider_kf");
        // Without a captured action, the switch button is removed from the layout (GONE) rather
        // than merely made invisible.
        if (onSwitchFinished != null) {
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    switchAccount();
                }
            });
        } else {
            switchButton.setVisibility(View.GONE);
        }
        // The URL is captured as final, so the click opens the URL that was current when the
        // dialog was shown. A null or empty URL removes both the customer service row and its
        // divider.
        final String serviceUrl = LoginChannelState.getInstance().getServiceUrl();
        if (!TextUtils.isEmpty(serviceUrl)) {
            kfLayout.setVisibility(View.VISIBLE);
            kfDivider.setVisibility(View.VISIBLE);
            kfLayout.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    WebActivity.startEncoded(activity, serviceUrl);
                }
            });
        } else {
            kfLayout.setVisibility(View.GONE);
            kfDivider.setVisibility(View.GONE);
        }
        boundLayout = findView("ch_layout_bound");
        boundLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openBindInfo();
            }
        });
        pwdLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A bound_state of 0 sends the user to email binding first. Any other value opens
                // the password change dialog.
                if (SessionManager.getInstance().getIntProperty("bound_state") == 0) {
                    new BindEmailDialog(activity).show();
                } else {
                    new ModifyPasswordDialog(activity).show();
                }
            }
        });

        costLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                WebActivity.startEncoded(activity, "https://pay.gamesdk.example/sdk/xf");
            }
        });
        hideLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(final View v) {
                // The dialog closes before shake detection is attempted, whatever the outcome.
                dismiss();
                ShakeDetector shakeDetector= new ShakeDetector(v.getContext());
                boolean start = true;
                try {
                    // start is overwritten by the detector's own result. An exception counts as a
                    // failed start and is logged.
                    start = shakeDetector.start();
                } catch (Exception e) {
                    Logger.i(e,"registerShake");
                    start =false;
                }

                // The float ball is dismissed whether or not detection started. A detector that
                // failed to start is stopped and not handed on.
                FloatBallHelper.getInstance().dismissFloatBall();
                if(!start){
                    shakeDetector.stop();
                }else {
                    // The tip needs the current foreground activity from the lifecycle manager. If
                    // that activity is null or finishing, the started detector is neither shown in
                    // a tip nor given to the float ball helper.
                    Activity activity = LifeCycleManager.getInstance().getActivity();
                    if(activity!=null&&!activity.isFinishing()){
                        // The ignore flag is stored per user id. While it is false the tip dialog
                        // receives the detector; once it is true, the detector goes straight to
                        // the float ball helper.
                        if(!PreferenceUtil.getBoolean(v.getContext(), "ch_shake_tip_ignore" + SessionManager.getInstance().getUserId(),false))
                             new ShakeTipDialog(activity, shakeDetector).show();
                        else {
                            FloatBallHelper.getInstance().setShakeDetector(shakeDetector);
                        }
                    }
                }
            }
        });
        // Visibility is applied last, so it overrides whatever the layout declares for the icon,
        // type and password rows.
        updateViewState();
    }

    /**
     * Decides password row visibility in two passes: first by login type and bound state, then an
     * empty bound email hides the row regardless. The row therefore shows only when both passes
     * allow it. The method also shows the bound user name after a localized prefix, or hides the
     * type text when there is no name.
     */
    private void updateViewState() {
        int loginType = SessionManager.getInstance().getIntProperty("login_type");
        iconView.setBackgroundResource(RR.get("drawable", "ch_account"));
        // login types 4 to 7 hide the password entry
        if (loginType == 7) {
            pwdLayout.setVisibility(View.GONE);
            pwdDivider.setVisibility(View.GONE);
        } else if (loginType == 6) {
            pwdLayout.setVisibility(View.GONE);
            pwdDivider.setVisibility(View.GONE);
        } else if (loginType == 5) {
            pwdLayout.setVisibility(View.GONE);
            pwdDivider.setVisibility(View.GONE);
        } else if (loginType == 4) {
            pwdLayout.setVisibility(View.GONE);
            pwdDivider.setVisibility(View.GONE);
        } else {
            // For login types other than 4 to 7, a bound state equal to any of the four social
            // bind types hides the row. Any other state shows it, subject to the email check
            // below.
            int state = SessionManager.getInstance().getIntProperty("bound_state");
            if (state == BindType.GOOGLE
                    || state == BindType.FACEBOOK
                    || state == BindType.VK
                    || state == BindType.LINE) {
                pwdLayout.setVisibility(View.GONE);
                pwdDivider.setVisibility(View.GONE);
            } else {
                pwdLayout.setVisibility(View.VISIBLE);
                pwdDivider.setVisibility(View.VISIBLE);
            }
        }

        // With no bound email the password entry is hidden too; an email keeps what is decided above
        String email = (String) SessionManager.getInstance().getProperty("bound_email");
        if (TextUtils.isEmpty(email)) {
            pwdLayout.setVisibility(View.GONE);
            pwdDivider.setVisibility(View.GONE);
        }
        String boundUserName = (String) SessionManager.getInstance().getProperty("bound_user_name");
        if (!TextUtils.isEmpty(boundUserName)) {
            typeText.setVisibility(View.VISIBLE);

            String info = getText("ch_info_login_des");

            // The prefix and name are joined with no separator. For example, name "abc" yields the
            // ch_info_login_des text followed directly by "abc".
            typeText.setText(info + boundUserName);
        } else {
            typeText.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses this dialog before starting the switch. This method relies on onSwitchFinished
     * being set, which the switch button ensures by being hidden when it is null.
     */
    final void switchAccount() {
        dismiss();
        WeldeNo.switchAccount(activity, new SwitchAccountCallBack() {
            @Override
            public void finish() {
                onSwitchFinished.run();
            }
        });
    }

    /**
     * Shows a loader, then posts a token-bearing request to game/bindInfo; the loader is dismissed
     * on both outcomes. On success with data, the items are parsed and shown in a BindDialog that
     * receives this dialog as its parent, while a null result only closes the loader. On error,
     * the server message is shown as a toast.
     */
    final void openBindInfo() {
        LoadingDialog2.show(activity);
        RequestParams params = new RequestParams();
        params.setPassportPath("game/bindInfo");
        params.putTokenInfo();
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LoadingDialog2.dismiss();
                if (data != null) {
                    List<BindItem> items = BindItem.parseItems(data, activity);
                    new BindDialog(activity, AccountInfoDialog.this, items).show();
                }
            }

            @Override
            public void onError(int code, String message) {
                LoadingDialog2.dismiss();
                ToastUtil.show(activity, message);
            }
        });
    }
}

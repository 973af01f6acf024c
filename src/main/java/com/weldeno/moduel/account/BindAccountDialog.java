/*
 * Shows a dialog of ways to link the signed-in account. Email opens BindEmailDialog. Google,
 * Facebook, VK and Line each run that provider's sign-in and then send its result to the server.
 * Each provider option is hidden when LoginChannelState reports it unavailable. A click shows
 * LoadingDialog2, and each callback shown here hides it again: sign-in error or cancel, and both
 * server callbacks. On a successful bind the dialog closes and SessionManager receives the
 * returned bind user name and the provider's BindType.
 */
package com.weldeno.moduel.account;

import android.app.Activity;
import android.view.View;

import com.weldeno.dialog.BaseDialog;
import com.weldeno.internal.LoginChannelState;
import com.weldeno.internal.SessionManager;
import com.weldeno.moduel.login.AccountLoginListener;
import com.weldeno.moduel.login.FacebookLogin;
import com.weldeno.moduel.login.GoogleLogin;
import com.weldeno.moduel.login.GoogleLoginListener;
import com.weldeno.moduel.login.LineLoginHelper;
import com.weldeno.moduel.login.LoginListener;
import com.weldeno.moduel.login.VkLogin;
import com.weldeno.moduel.login.VkLoginListener;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.ui.widget.LoadingDialog2;
import com.weldeno.ui.widget.ToastUtil;
import com.weldeno.utils.SafeClickListener;

import org.json.JSONObject;

/**
 * 选择绑定方式：邮箱、Google、Facebook、VK、Line
 */
public class BindAccountDialog extends BaseDialog {


    /**
     * Back press dismisses the dialog, like the close button.
     */
    public BindAccountDialog(Activity activity) {
        super(activity);
        setDismissOnBack(true);
    }

    @Override
    public int getLayoutId() {
        // The layout is looked up by resource name, not by an R constant.
        return getResId("ch_dialog_choose_bound");
    }

    private View closeView;
    private View emailView;

    private View googleView;
    private View facebookView;
    private View vkView;
    private View lineView;

    /**
     * The view fields are assigned here, so they stay null until onShown runs.
     */
    @Override
    protected void onShown() {
        closeView = findView("ch_view_close");
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        emailView = findView("ch_view_email");
        emailView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // This dialog closes first, so it does not stay open under the email dialog.
                dismiss();
                new BindEmailDialog(activity).show();
            }
        });

        googleView = findView("ch_view_google");
        // A GONE view takes no clicks, so the listener set below only matters when the channel is
        // available.
        if (!LoginChannelState.getInstance().checkGoogleLogin(activity)) {
            googleView.setVisibility(View.GONE);
        }
        googleView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Shown before sign-in starts. It is hidden on a sign-in error here, or in
                // bindGoogleId's server callbacks after a successful sign-in.
                LoadingDialog2.show(activity);
                new GoogleLogin(activity, new GoogleLoginListener() {

                    @Override
                    public void onLoginSuccess(String googleToken, String id, String email, String personName) {
                        // The arguments keep the listener's order: token, id, email, display name.
                        bindGoogleId(googleToken, id, email, personName);
                    }

                    @Override
                    public void onLoginError(int errorCode, String errorMsg) {
                        LoadingDialog2.hide();
                        ToastUtil.show(activity, errorMsg);
                    }

                }).startSignIn();
            }
        });

        facebookView = findView("ch_view_fb");
        if (!LoginChannelState.getInstance().checkFacebookLogin(activity)) {
            facebookView.setVisibility(View.GONE);
        }
        facebookView.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                LoadingDialog2.show(activity);
                // FacebookLogin reports cancel separately from error. Both hide the loading
                // dialog, and cancel shows the ch_cancel message.
                new FacebookLogin(activity, new LoginListener() {

                    @Override
                    public void onLoginSuccess(String facebookId, String token) {
                        // The listener gives the id before the token, which matches
                        // bindFacebookId's order.
                        bindFacebookId(facebookId, token);
                    }

                    @Override
                    public void onLoginCancel() {
                        LoadingDialog2.hide();
                        ToastUtil.showRes(activity, "ch_cancel");
                    }

                    @Override
                    public void onLoginError(int errorCode, String errorMsg) {
                        LoadingDialog2.hide();
                        ToastUtil.show(activity, errorMsg);
                    }
                }).startLogin();
            }
        });

        vkView = findView("ch_view_vk");
        if (!LoginChannelState.getInstance().checkVkLogin(activity)) {
            vkView.setVisibility(View.GONE);
        }
        vkView.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                LoadingDialog2.show(activity);
                new VkLogin(activity, new VkLoginListener() {
                    @Override
                    public void onTokenReceived(String token, String userId) {
                        // The VK callback delivers the token before the user id, while bindVkId
                        // takes the id first, so the order is swapped here.
                        bindVkId(userId, token);
                    }

                    @Override
                    public void onLoginError(int errorCode, String errorMsg) {
                        // VK errors and cancels both end the loading state before any request is
                        // sent.
                        LoadingDialog2.hide();
                        ToastUtil.show(activity, errorMsg);
                    }

                    @Override
                    public void onLoginCancel() {
                        LoadingDialog2.hide();
                        ToastUtil.showRes(activity, "ch_cancel");
                    }
                }).startLogin();
            }
        });

        lineView = findView("ch_view_line");
        if (!LoginChannelState.getInstance().checkLineLogin(activity)) {
            lineView.setVisibility(View.GONE);
        }
        lineView.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                // Line follows the same sequence as the other providers: show loading, sign in,
                // then bind.
                LoadingDialog2.show(activity);
                new LineLoginHelper(activity, new AccountLoginListener() {
                    @Override
                    public void onLoginSuccess(String accessToken, String lineId, String displayName) {
                        // Line reports the token first, while bindLineId takes lineId first, then
                        // the token and display name.
                        bindLineId(lineId, accessToken, displayName);
                    }

                    @Override
                    public void onLoginError(int errorCode, String errorMsg) {
                        LoadingDialog2.hide();
                        ToastUtil.show(activity, errorMsg);
                    }

                    @Override
                    public void onLoginCancel() {
                        LoadingDialog2.hide();
                        ToastUtil.showRes(activity, "ch_cancel");
                    }
                }).startLogin();
            }
        });
    }

    /**
     * Links a Line identity to the current account. The request carries putTokenInfo's fields plus
     * the Line id, token and display name, posted to bind/bindLineid.
     */
    final void bindLineId(String lineId, String accessToken, String displayName) {
        RequestParams params = new RequestParams();
        params.setPassportPath("bind/bindLineid");
        params.putTokenInfo();
        params.putParam("lineid", lineId);
        params.putParam("access_token", accessToken);
        params.putParam("display_name", displayName);
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                LoadingDialog2.hide();
                // The dialog closes only after the server confirms. On error it stays open, so
                // another method can be tried.
                dismiss();
                // 绑定成功，更新本地userInfo
                String bindUserName = json.optString("bind_username");
                SessionManager.getInstance().putProperty("bound_user_name", bindUserName);
                // bound_state records which provider the account is linked through.
                SessionManager.getInstance().putProperty("bound_state", BindType.LINE);
                ToastUtil.showRes(activity, "ch_success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Hides loading and shows the server message, leaving the dialog open.
                LoadingDialog2.hide();
                ToastUtil.show(activity, errorMsg);
            }
        });
    }

    /**
     * Same flow as bindLineId, posted to bind/bindVkid with the VK id and access token.
     */
    final void bindVkId(String vkId, String accessToken) {
        RequestParams params = new RequestParams();
        params.setPassportPath("bind/bindVkid");
        params.putTokenInfo();
        params.putParam("vkid", vkId);
        params.putParam("access_token", accessToken);
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                LoadingDialog2.hide();
                dismiss();
                // 绑定成功，更新本地userInfo
                String bindUserName = json.optString("bind_username");
                SessionManager.getInstance().putProperty("bound_user_name", bindUserName);
                // VK is recorded as the bound provider.
                SessionManager.getInstance().putProperty("bound_state", BindType.VK);
                ToastUtil.showRes(activity, "ch_success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LoadingDialog2.hide();
                ToastUtil.show(activity, errorMsg);
            }
        });
    }

    /**
     * Same flow, posted to bind/bindFacebookid with the Facebook id and token. The server reply
     * drives every UI change that follows.
     */
    final void bindFacebookId(String facebookId, String accessToken) {
        RequestParams params = new RequestParams();
        params.setPassportPath("bind/bindFacebookid");
        params.putTokenInfo();
        params.putParam("facebookid", facebookId);
        params.putParam("access_token", accessToken);
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                LoadingDialog2.hide();
                dismiss();
                // 绑定成功，更新本地userInfo
                String bindUserName = json.optString("bind_username");
                SessionManager.getInstance().putProperty("bound_user_name", bindUserName);
                SessionManager.getInstance().putProperty("bound_state", BindType.FACEBOOK);
                ToastUtil.showRes(activity, "ch_success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LoadingDialog2.hide();
                ToastUtil.show(activity, errorMsg);
            }
        });
    }

    /**
     * Same flow, posted to bind/bindGoogleid. All four sign-in values are sent, including the
     * email and display name.
     */
    final void bindGoogleId(String googleToken, String googleId, String googleEmail, String googleDisplayName) {
        RequestParams params = new RequestParams();
        params.setPassportPath("bind/bindGoogleid");
        params.putTokenInfo();
        params.putParam("google_token", googleToken);
        params.putParam("google_id", googleId);
        params.putParam("google_email", googleEmail);
        params.putParam("google_display_name", googleDisplayName);
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                LoadingDialog2.hide();
                dismiss();
                // 绑定成功，更新本地userInfo
                String bindUserName = json.optString("bind_username");
                // Overwrites any earlier bound_user_name and bound_state in SessionManager with
                // the Google result.
                SessionManager.getInstance().putProperty("bound_user_name", bindUserName);
                SessionManager.getInstance().putProperty("bound_state", BindType.GOOGLE);
                ToastUtil.showRes(activity, "ch_success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LoadingDialog2.hide();
                // The error text comes from the server callback and is shown as given.
                ToastUtil.show(activity, errorMsg);
            }
        });
    }

}

/*
 * Gets a VK access token and user id, through the installed VK app when its package, auth action
 * and first signature all check out, and otherwise through a VkAuthDialog web page. Both flows
 * send the bundle from buildAuthParams. The app flow registers this object with LifeCycleManager
 * and reads the returned intent in handleActivityResult; the web flow reads a VkAuthCallback.
 * Results reach the VkLoginListener as a token, a cancel or an error.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.weldeno.util.Logger;
import com.weldeno.util.PackageUtils;
import com.weldeno.internal.ActivityResultHandler;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.internal.TrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vk登录处理
 */
public class VkLogin implements ActivityResultHandler {
    private static final String TAG = "VKLogin";

    /**
     * Compared with the first signature string PackageUtils returns for the VK package; any other
     * value sends the login to the web flow.
     */
    private static final String APP_SIGNATURE = "48761EEF50EE53AFC4CC9C5F10E6BDE7F8F5B82F";
    private static final String VK_PACKAGE = "com.vkontakte.android";
    private static final String VK_AUTH_ACTION = "com.vkontakte.android.action.SDK_AUTH";
    /**
     * Results with any other request code are left to other handlers.
     */
    private static final int REQUEST_CODE = 10485;
    private Activity activity;
    VkLoginListener listener;

    public VkLogin(Activity activity, VkLoginListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void startLogin() {
        if (PackageUtils.isPackageInstalled(activity, VK_PACKAGE)
                && PackageUtils.hasAction(activity, VK_AUTH_ACTION)
                && isVkAppTrusted()) {
            startVkAppAuth();
        } else {
            startWebAuth();
        }
    }

    private void startWebAuth() {
        new VkAuthDialog(activity, buildAuthParams(), new VkAuthCallback() {
            @Override
            public void onAuthResult(int authResult, String data) {
                // Code 200 carries the raw URL fragment; success needs a non-empty user_id, while
                // a missing access_token still goes through as null. Any code other than 200, -1
                // and -2 is ignored.
                switch (authResult) {
                    case 200:
                        Map<String, String> params = VkAuthDialog.parseParams(data);
                        if (params != null) {
                            String openId = params.get("user_id");
                            String authKey = params.get("access_token");
                            if (!TextUtils.isEmpty(openId)) {
                                listener.onTokenReceived(authKey, openId);
                                return;
                            }
                        }
                        // no usable token: reported as a cancel
                    case -1:
                        listener.onLoginCancel();
                        break;
                    case -2:
                        listener.onLoginError(authResult, data);
                        break;
                }
            }
        }).show();
    }

    private boolean isVkAppTrusted() {
        String[] signatures = PackageUtils.getSignatures(activity, VK_PACKAGE);
        // No signature, or a null array, counts as untrusted.
        if (signatures != null && signatures.length > 0) {
            return signatures[0].equals(APP_SIGNATURE);
        }
        return false;
    }

    private void startVkAppAuth() {
        // Registered before the activity starts, so handleActivityResult can receive the VK app's
        // reply.
        LifeCycleManager.getInstance().addActivityResultListener(this);
        Intent intent = new Intent(VK_AUTH_ACTION, null);
        // Pinning the package keeps other apps that declare the same action from getting the
        // request.
        intent.setPackage(VK_PACKAGE);
        intent.putExtras(buildAuthParams());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * A new bundle per call. If the VK_APPID meta-data is missing or not an integer, the exception
     * is logged and client_id stays 0. Scope joins to "wall,photos,offline".
     */
    private Bundle buildAuthParams() {
        Bundle extras = new Bundle();
        extras.putString("version", "5.21");
        extras.putBoolean("revoke", true);

        int appId = 0;
        try {
            String appIdStr = TrackingHelper.getMetaDataValue(activity, "VK_APPID");
            appId = Integer.parseInt(appIdStr);
        } catch (Exception e) {
            Logger.error(e, TAG);
        }
        extras.putInt("client_id", appId);

        List<String> scopeList = new ArrayList<>();
        scopeList.add("wall");
        scopeList.add("photos");
        scopeList.add("offline");
        String scope = TextUtils.join(",", scopeList);
        extras.putString("scope", scope);
        return extras;
    }

    /**
     * Returns false only for a foreign request code. RESULT_OK with an intent is parsed; any other
     * result, or a null intent, is reported as a cancel and still counts as handled.
     */
    @Override
    public boolean handleActivityResult(Activity activity, Intent intent, int requestCode, int resultCode) {
        boolean ret = false;
        if (requestCode != REQUEST_CODE) {
            Logger.error(TAG, "activityResult requestCode", requestCode);
        } else if (intent != null && resultCode == Activity.RESULT_OK) {
            handleAuthResult(intent);
            ret = true;
        } else {
            Logger.error(TAG, "activityResult intent", intent, resultCode);
            listener.onLoginCancel();
            ret = true;
        }
        return ret;
    }

    private void handleAuthResult(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Logger.error(TAG, "activityResult bundle null");
            listener.onLoginCancel();
            return;
        }
        Map<String, String> extraTexts = new HashMap<>();
        for (String k : extras.keySet()) {
            // Every extra is logged, with the access_token value masked as ***.
            Logger.info(TAG, k, "access_token".equals(k) ? "***" : extras.get(k));
            extraTexts.put(k, String.valueOf(extras.get(k)));
        }

        // extraTexts holds each extra as text, and no entry for a missing one
        String openId = extraTexts.get("user_id");
        String authKey = extraTexts.get("access_token");
        // An empty or absent user_id means failure. The reason defaults to the error_reason text,
        // which is "null" when absent; a "cancel" key overrides a "fail" key, as it is checked
        // last. Example: extras holding both fail and cancel give "User canceled request".
        if (TextUtils.isEmpty(openId)) {
            String errorReason = String.valueOf(extras.get("error_reason"));
            String errorDesc = Uri.decode(String.valueOf(extras.get("error_description")));
            if (extras.containsKey("fail")) {
                errorReason = "Action failed";
            }
            if (extras.containsKey("cancel")) {
                errorReason = "User canceled request";
            }
            listener.onLoginError(-1, errorReason);
        } else {
            Logger.info(TAG, "vkSuccess", openId);
            listener.onTokenReceived(authKey, openId);
        }
    }
}

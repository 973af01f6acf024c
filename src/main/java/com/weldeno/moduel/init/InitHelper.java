/*
 * Runs the init request, which stores the customer service URL and the login method filter in the
 * shared login state and then signals the waiting init callback. The callback is signalled on both
 * success and error, so init completes even when the server fails. A device activation request
 * follows only after a successful init, and only for a device not yet marked active.
 */
package com.weldeno.moduel.init;

import android.text.TextUtils;

import com.weldeno.api.InitCallBack;
import com.weldeno.context.AppContext;
import com.weldeno.util.Logger;
import com.weldeno.internal.DeviceIdHelper;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.internal.LoginChannelState;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;

import org.json.JSONObject;

public class InitHelper {
    public static void requestInit() {
        RequestParams params = new RequestParams();
        params.setPassportPath("sdk/init");
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                Logger.i("initRequest success");
                if (data != null) {
                    // optString gives an empty string when kf is absent, and an empty URL later
                    // hides the customer service entry in the account dialog.
                    LoginChannelState.getInstance().setServiceUrl(data.optString("kf"));
                    String loginFilter = data.optString("login_methods");
                    // A missing or empty login_methods falls back to an empty JSON array string,
                    // so the stored filter is never empty.
                    if (TextUtils.isEmpty(loginFilter)) {
                        loginFilter = "[]";
                    }
                    LoginChannelState.getInstance().setLoginFilter(loginFilter);
                }
                // The callback fires before the activation check, so activation never delays init
                // completion.
                notifyInitFinished();
                if (!DeviceIdHelper.isDeviceActive(AppContext.getContext())) {
                    requestDeviceActive();
                }
            }

            @Override
            public void onError(int code, String message) {
                Logger.e("initRequest failed", code, message);
                notifyInitFinished();
            }
        });
    }

    /**
     * Fetches the callback registered under the key Init. When none is found, the situation is
     * only logged.
     */
    static void notifyInitFinished() {
        InitCallBack initCallBack = LifeCycleManager.getInstance().takeCallback("Init");
        if (initCallBack != null) {
            initCallBack.initFinished();
        } else {
            Logger.w("onPostExecute init callBack null!!!");
        }
    }

    /**
     * The device is marked active only on success. On failure nothing is stored, so the next
     * successful init tries activation again.
     */
    public static void requestDeviceActive() {
        RequestParams params = new RequestParams();
        params.setPassportPath("sdk/deviceActive");
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                Logger.i("deviceActive success");
                DeviceIdHelper.markDeviceActive(AppContext.getContext());
            }

            @Override
            public void onError(int code, String message) {
                Logger.i("deviceActive failed", message);
            }
        });
    }
}

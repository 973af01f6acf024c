/*
 * Builds and posts error reports to the sdk/updateException passport path. The single instance is
 * held by ReportHolder, and init must run first to store the context and launch time that every
 * report includes. The report body is a JSON string under parameter "d", combining device and OS
 * fields, app and install data, login-channel ids, device and user ids, the BuryHelper summary and
 * the process name. sendReport blocks the caller, while reportAsync does the same post on a new
 * thread.
 */
package com.weldeno.moduel.diagnostics;

import android.content.Context;
import android.os.Build;

import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.context.AppContext;
import com.weldeno.utils.KeyboardUtil;
import com.weldeno.util.Logger;
import com.weldeno.utils.ProcessUtils;
import com.weldeno.internal.DeviceIdHelper;
import com.weldeno.internal.LoginChannelState;
import com.weldeno.internal.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogReport {
    private static final String TAG = "ErrorLogReport";
    private Context context;
    private String launchTime;

    /**
     * Package-private so that only code in this package, such as ReportHolder, creates the
     * instance.
     */
    ErrorLogReport() {
    }

    public static ErrorLogReport getInstance() {
        return ReportHolder.INSTANCE.getReporter();
    }

    public void init(Context context) {
        this.context = context;
        // Captured once, so every later report carries this same launch time in its "lauch" field.
        launchTime = KeyboardUtil.formatTime(System.currentTimeMillis());
    }

    public void reportAsync(final String totalTrace) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient.postSync(buildRequest(totalTrace));
            }
        }).start();
    }

    final RequestParams buildRequest(String totalTrace) {
        RequestParams rp = new RequestParams();
        rp.setPassportPath("sdk/updateException");
        rp.putParam("d", buildErrorJson(totalTrace));
        return rp;
    }

    public void sendReport(String stackTrace) {
        HttpClient.postSync(buildRequest(stackTrace));
    }

    private String buildErrorJson(String errorMsg) {
        JSONObject data = new JSONObject();
        try {
            // Joined with "&" as manufacturer&model&brand.
            data.put("device", android.os.Build.MANUFACTURER + "&" + android.os.Build.MODEL + "&" + Build.BRAND);
            data.put("os", Build.VERSION.SDK_INT);
            data.put("os_name", android.os.Build.VERSION.RELEASE);
            data.put("targetVersion", KeyboardUtil.getAppVersion(context));
            data.put("error", errorMsg);
            data.put("time", KeyboardUtil.formatTime(System.currentTimeMillis()));
            data.put("lauch", launchTime);
            data.put("g", LoginChannelState.getInstance().getAppId());
            data.put("sdkGenerateTime", "20210715164536");
            data.put("v", LoginChannelState.getInstance().getVersionCode());
            data.put("isDebug", false);
            data.put("deviceNo", DeviceIdHelper.getDeviceNo(AppContext.getContext()));
            data.put("userId", SessionManager.getInstance().getUserId());
            data.put("bury", BuryHelper.getInstance().getSummary());
            data.put("uiProcess", ProcessUtils.getCurrentProcessName(AppContext.getContext()));

            // These three fields appear only after init with a non-null context; the fields above
            // read AppContext.getContext() instead.
            if (context != null) {
                data.put("pkg", context.getPackageName());
                data.put("installid", KeyboardUtil.getInstallId(context));
                data.put("name", KeyboardUtil.getAppName(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The full payload, including the user and device ids, is logged before being returned.
        Logger.log(TAG, "error JSONObject:" + data.toString());
        return data.toString();
    }

}

/*
 * Prepares SDK startup as a background task. The pre step loads stored accounts into the session
 * once, the background step resolves and stores a device number, and the post step sends the init
 * request and reports the init event. applyConfig separately copies app credentials and source
 * info from the config loader into the shared login state. The Activity passed in serves both the
 * loader and the device id lookups.
 */
package com.weldeno.moduel.init;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.dialog.BackgroundTask;
import com.weldeno.util.Logger;
import com.weldeno.util.PreferenceUtil;
import com.weldeno.internal.DeviceIdHelper;
import com.weldeno.internal.LoginChannelState;
import com.weldeno.internal.SessionManager;
import com.weldeno.internal.StatManager;
import com.weldeno.internal.common.AppCredentials;
import com.weldeno.internal.common.SourceEntry;
import com.weldeno.internal.common.SourceInfo;
import com.weldeno.internal.common.SourceInfoLoader;

import java.util.List;

public class InitManager extends BackgroundTask {
    private static final String TAG = "InitMgr";
    private static final int TIMEOUT_MS = 2000;
    /**
     * Guards loadServerList, so repeated startInit calls load accounts into the session only once
     * per instance.
     */
    private boolean listLoaded;
    private SourceInfoLoader configProvider;
    private Activity activity;

    @Override
    public void onPostExecute(Object result) {
        // Bridges the untyped hook to the Boolean overload. The cast holds because doInBackground
        // returns loadDeviceNo's Boolean.
        onPostExecute((Boolean) result);
    }

    @Override
    public Object doInBackground() {
        return loadDeviceNo();
    }

    public InitManager(Activity activity) {
        this.activity = activity;
        this.configProvider = new SourceInfoLoader(activity);
    }

    public void applyConfig() {
        AppCredentials appParams = configProvider.readAppCredentials();
        LoginChannelState.getInstance().setAppId(appParams.appId);
        LoginChannelState.getInstance().setAppKey(appParams.appKey);
        Logger.i(TAG,"appId",appParams.appId);
        SourceInfo sourceInfo = configProvider.readSourceInfo();
        LoginChannelState.getInstance().setSourceInfo(sourceInfo);
    }

    public void startInit() {
        loadServerList();
    }

    @Override
    public void onPreExecute() {
        startInit();
    }

    /**
     * Falls back in order from the stored device number to the advertising id and then to a
     * created number. Only a newly resolved number is written to preferences under ch_device_no,
     * but in every case the login state receives it.
     */
    public Boolean loadDeviceNo() {
        Logger.i(TAG,"doInBackground");
        String deviceNo = DeviceIdHelper.getDeviceNo(activity);
        if (TextUtils.isEmpty(deviceNo)) {
            deviceNo = DeviceIdHelper.getAdvertisingId(activity);
            if (TextUtils.isEmpty(deviceNo)) {
                deviceNo = DeviceIdHelper.getOrCreateDeviceNo(activity);
            }
            PreferenceUtil.putString(activity, "ch_device_no", deviceNo);
            Logger.i(TAG,"set deviceNo", deviceNo);
        } else {
            Logger.i(TAG,"get deviceNo", deviceNo);
        }
        LoginChannelState.getInstance().setDeviceNo(deviceNo);
        return false;
    }



    /**
     * The flag is not read; init is requested and reported regardless of its value.
     */
    public void onPostExecute(Boolean success) {
        Logger.i(TAG,"onPostExecute");
        InitHelper.requestInit();
        StatManager.getInstance().reportInit();
    }



    private void loadServerList() {
        if (!listLoaded) {
            listLoaded = true;
            List<SourceEntry> accounts = configProvider.getAccounts();
            SessionManager.getInstance().setAccounts(accounts);
        }
    }
}

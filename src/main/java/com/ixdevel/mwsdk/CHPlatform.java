/*
 * Single entry object the game calls into: init stores the activity and loads the developer
 * config, initAction starts the permission request, and the lifecycle methods forward to the
 * activity callback held by the shared SdkEventManager. The order the code needs is init first,
 * then initAction, since the permission request uses the stored activity. Once permissions settle,
 * control passes to IxdeVelSeaSdk through CHMWPermissionFinish.
 */
package com.ixdevel.mwsdk;

import android.app.Activity;
import android.content.Intent;

import com.ixdevel.mwsdk.internal.SdkEventManager;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.utils.PermissionCallback;
import com.ixdevel.mwsdk.utils.PermissionUtil;

/**
 * The game's side of the channel layer: holds the current activity and the event manager, and
 * forwards lifecycle calls to the callback that IxdeVelSeaSdk registers.
 */
public class CHPlatform {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static CHPlatform instance;
    private final SdkEventManager sdkEventManager = new SdkEventManager();
    /**
     * Null until init runs; getContext and initAction both read it.
     */
    private Activity context;
    private PermissionUtil permissionUtil;

    public static CHPlatform getInstance() {
        if (instance == null) {
            instance = new CHPlatform();
        }
        return instance;
    }

    /**
     * Must run before IxdeVelSeaSdk.getInstance, which reads the config loaded here.
     */
    public void init(Activity activity) {
        context = activity;
        // loadConfig returns at once after its first run, so calling init again only replaces the
        // stored activity.
        InternalConfig.getInstance().loadConfig(activity);
    }

    public Activity getContext() {
        return context;
    }

    public SdkEventManager getSdkEventManager() {
        return sdkEventManager;
    }

    public ChannelInfo getChannelInfo() {
        return InternalConfig.getInstance().getChannelInfo();
    }

    /**
     * 设置支付单位为 '分'
     */
    public void switchRMBModel() {
        // Sets the shared config's centMode to 1; nothing in this class sets it back to 0.
        InternalConfig.getInstance().setCentMode(1);
    }

    /**
     * Asks for the runtime permissions; init goes on once they are settled.
     */
    public void initAction() {
        // Kept in a field so later onActivityResult and onRequestPermissionsResult calls can hand
        // results back to the same PermissionUtil.
        permissionUtil = new PermissionUtil(new PermissionCallback() {
            @Override
            public void permissionRequestFinish() {
                IxdeVelSeaSdk.getInstance().CHMWPermissionFinish();
            }
        });
        permissionUtil.requestPermissions(context);
    }

    public void onResume(Activity activity) {
        sdkEventManager.getActivityCallback().onResume(activity);
    }

    public void onPause(Activity activity) {
        sdkEventManager.getActivityCallback().onPause(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdkEventManager.getActivityCallback().onActivityResult(activity, requestCode, resultCode, data);
        // permissionUtil stays null until initAction runs, so results arriving earlier go only to
        // the activity callback.
        if (permissionUtil != null) {
            permissionUtil.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The registered activity callback sees the permission result first, then the permission
        // helper.
        sdkEventManager.getActivityCallback().onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionUtil != null) {
            permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

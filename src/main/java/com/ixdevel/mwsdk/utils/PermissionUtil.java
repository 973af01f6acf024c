/*
 * Runs the Android runtime-permission flow for the SDK. requestPermissions builds the list and
 * requestPermissionsIfNeeded asks only for what is still missing, or reports completion straight
 * away. The host activity must forward its results to onRequestPermissionsResult (request code 2)
 * and onActivityResult (request code 4). For channel 1008 the flow finishes only once both storage
 * and phone-state permissions are granted; until then showPermissionDialog sends the user to a
 * settings screen and the check repeats on return. The callback and activity are static, so they
 * are shared by every instance, and the latest assignment wins.
 */
package com.ixdevel.mwsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Toast;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ChannelInfo;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * Static, so constructing another PermissionUtil replaces the callback that every existing
     * instance will invoke.
     */
    private static PermissionCallback callback;
    /**
     * Cleared when a result arrives with an empty grant array. The next non-empty result then
     * re-requests phone state, storage and fine location once, and sets this back to true.
     */
    private boolean retryEnabled = true;
    /**
     * Set by requestPermissions. The rationale checks, the dialog and onActivityResult all read
     * this field, so requestPermissions must run before any of them.
     */
    static Activity activity;

    public PermissionUtil(PermissionCallback permissionCallback) {
        callback = permissionCallback;
    }

    /**
     * 请求权限
     */
    public void requestPermissions(Activity activity) {
        // When channel info is null or marks an overseas channel, the list stays empty.
        // requestPermissionsIfNeeded then calls permissionRequestFinish immediately.
        ChannelInfo channelInfo = CHPlatform.getInstance().getChannelInfo();
        this.activity = activity;
        List<String> requestList = new ArrayList<>();
        if (channelInfo != null && channelInfo.getIsSea() != 1) {
            //国内渠道请求权限
            LogUtil.debugLog("initRequestPermissions is called");
            requestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestList.add(Manifest.permission.READ_PHONE_STATE);
            requestList.add(Manifest.permission.READ_CONTACTS);
            requestList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            requestList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Request code 2 is the value onRequestPermissionsResult checks before finishing or
        // showing the dialog.
        requestPermissionsIfNeeded(activity, requestList.toArray(new String[requestList.size()]), 2);
    }

    public static boolean checkPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install time, so this returns true without
        // checking.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Keeps only the permissions not yet granted; for example, if storage is granted but phone
     * state is not, only phone state is requested. Completion is reported synchronously when
     * nothing is left to ask for, or on pre-M devices. Otherwise it arrives later through
     * onRequestPermissionsResult.
     */
    private void requestPermissionsIfNeeded(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requestList = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (ActivityCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    requestList.add(permissions[i]);
                }
            }
            if (!requestList.isEmpty()) {
                ActivityCompat.requestPermissions(activity, requestList.toArray(new String[requestList.size()]), requestCode);
            } else {
                callback.permissionRequestFinish();
            }
        } else {
            callback.permissionRequestFinish();
        }
    }

    /**
     * 判断是否需要解释此权限
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * 请求电话和存储权限
     */
    public void requestPhoneOrStoragePermission(Activity activity) {
        // A pending rationale means the system dialog can still be shown, so the permission is
        // asked for again directly. Phone state is tried before storage, and only one permission
        // is requested per call.
        if(shouldShowRationale(this.activity,Manifest.permission.READ_PHONE_STATE)){
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    2);
        }else if(shouldShowRationale(this.activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        }else if(MiuiUtil.isMiui()){
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", activity.getPackageName());
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                activity.startActivityForResult(intent,4);
            }
        }else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            // Request code 4 returns through onActivityResult, which re-checks storage and phone
            // state.
            activity.startActivityForResult(intent,4);
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.debugLog("onRequestPermissionsResult is called requestCode: "+requestCode);
        // An empty grant array means the request was interrupted. Nothing is finished here; the
        // retry happens on the next non-empty result.
        if (grantResults.length == 0){
            retryEnabled = false;
        }else{
            if (!retryEnabled){
                String[] permissionList = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
                // Uses request code 2, so its answer comes back into this same method.
                requestPermissionsIfNeeded(activity,permissionList,2);
                retryEnabled = true;
            }
            if (requestCode == 2 ) {
                // Only channel 1008 insists on storage and phone state. Every other channel
                // finishes as soon as any non-empty result with code 2 arrives, whatever was
                // granted.
                if(InternalConfig.getInstance().getChannelInfo().getChannelId()==1008){
                    //该渠道需要存储和读取手机权限检测，不强制获取位置权限
                    if(hasStoragePermission(activity)&&hasPhoneStatePermission(activity)){
                        callback.permissionRequestFinish();
                    }else{
                        showPermissionDialog();
                    }
                }else {
                    callback.permissionRequestFinish();
                }
            }
        }
    }

    /**
     * 显示权限dialog
     */
    private void showPermissionDialog(){
        LogUtil.debugLog("showPermissionDialog is called");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        // Not cancelable, so Back and outside taps cannot close it; the user has to press one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setTitle("提醒");
        builder.setMessage("因系统设置问题导致无法进入游戏，请点击「设置」在「应用程序中」点击允许获取手机和储存权限后重进游戏。");
        builder.setPositiveButton("设置", null);
        builder.setNegativeButton("继续", null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Listeners are attached after show() through getButton, which replaces the default
        // close-on-click behaviour. Only the settings button dismisses the dialog itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.putExtra("extra_pkgname", activity.getPackageName());
                List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0) {
                    activity.startActivityForResult(intent, 4);
                } else {
                    // no vendor screen: the app's own settings page, whose result also comes as 4
                    activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)), 4);
                }
                dialog.dismiss();
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open and shows a toast while either permission is still
                // missing. The flow finishes only once both are granted.
                if(hasPhoneStatePermission(activity)&&hasStoragePermission(activity)){
                    callback.permissionRequestFinish();
                }else{
                    Toast.makeText(activity, "未获取到权限，请去 设置-应用管理，授予获取手机和储存权限", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.debugLog("requestCode" + requestCode);
        switch (requestCode) {
            case 4:
                // The activity parameter is not used; the check runs against the activity saved by
                // requestPermissions. If a permission is still missing, the dialog is shown again,
                // so the user cycles through the dialog and settings until both are granted.
                if (hasStoragePermission(this.activity) && hasPhoneStatePermission(this.activity)) {
                    LogUtil.debugLog("permissionRequestFinish");
                    callback.permissionRequestFinish();
                } else {
                    LogUtil.debugLog("no permission");
                    showPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    //获取存储权限
    public static boolean hasStoragePermission(Context context) {
        // Returns true when the app targets below API 23 or the device runs below 23, because
        // install-time grants apply in both cases. Only otherwise does the runtime state decide.
        return !targetsMarshmallowOrLater(context) || !isMarshmallowOrLater() || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    //获取设备信息权限
    public static boolean hasPhoneStatePermission(Context context) {
        return !targetsMarshmallowOrLater(context) || !isMarshmallowOrLater() || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean targetsMarshmallowOrLater(Context context) {
        // A null context or null application info counts as targeting M or later, so callers fall
        // through to the runtime check.
        return context == null || context.getApplicationInfo() == null || context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}

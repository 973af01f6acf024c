/*
 * Static entry point the game calls for everything the SDK does. The two application hooks, called
 * in order by CHApp, load resources and set up logging, crash handling, Facebook and analytics.
 * init registers the crash handler, starts Firebase, resets LifeCycleManager and initializes it
 * with the caller's activity and callback. Login, account switching, payment, role reporting,
 * resume and activity results are forwarded to LifeCycleManager, and custom events go to Firebase.
 * The class cannot be instantiated.
 */
package com.weldeno.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ixdevel.res.RR;
import com.weldeno.context.AppContext;
import com.weldeno.utils.KeyboardUtil;
import com.weldeno.util.Logger;
import com.weldeno.internal.AnalyticsTracker;
import com.weldeno.internal.DeviceIdHelper;
import com.weldeno.internal.FacebookHelper;
import com.weldeno.internal.FireBaseHelper;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.internal.LoginChannelState;
import com.weldeno.internal.ThreadUtil;
import com.weldeno.moduel.diagnostics.CrashHandler;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;
import java.util.Locale;

public class WeldeNo {

    private static final String TAG = "WeldeNo";
    // 竖屏模式
    public static final int PORTRAIT = 1;
    // 横屏模式
    public static final int LANDSCAPE = 2;
    /**
     * Shared static list, null until setProductDetails runs. getProductDetails returns this same
     * reference.
     */
    static List<ProductDetails> productDetails;

    private WeldeNo() {
        // Throwing even when reached through reflection keeps the class purely static.
        throw new WeldeNoException();
    }

    public static void attachBaseContext(Application application, Context base) {
        // Resources are initialized first because the locale lookup and logging that follow may
        // need them. base is the context handed to the application before onCreate.
        RR.init(base);
        Logger.debug("attachBaseContext");
        Locale locale = KeyboardUtil.getLocale(application);

        if (locale != null) {
            Logger.info("attachBaseContext", locale.getLanguage(), locale.getCountry());
        }
        // Called again from onApplicationCreate, so the tracker is initialized twice during
        // startup.
        AnalyticsTracker.init(application);
    }

    public static String getAdvertisingId(Context context) throws Exception {
        // Blocking Google Play services call that throws IllegalStateException on the main thread.
        // Its other exceptions, such as Play services being unavailable, propagate to the caller.
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        return adInfo.getId();
    }

    public static void onApplicationCreate(final Context applicationContext) {
        Logger.debug("onApplicationCreate");
        // Stored first so later calls such as onTutorialEnd can reach the context through
        // AppContext.
        AppContext.setContext(applicationContext);
        CrashHandler.getInstance().init(applicationContext);
        FacebookHelper.init(applicationContext);
        AnalyticsTracker.init(applicationContext);
        Logger.debug("onApplicationCreate end");

    }

    public static String getDeviceId(Context context) {
        return DeviceIdHelper.getDeviceNo(context);
    }

    public static void logEvent(String key) {
        // Forwards with a null bundle, that is, an event without parameters.
        logEvent(key, null);
    }

    public static void logEvent(String key, Bundle bundle) {
        FireBaseHelper.logCustomEvent(key, bundle);
    }

    /**
     * 初始化SDK
     */

    public static void init(Activity activity, int orientation, InitCallBack callback) {
        Logger.debug(TAG, "init", orientation);
        // Registered on every init, while CrashHandler.init runs only in onApplicationCreate.
        CrashHandler.getInstance().registerHandler();
        FireBaseHelper.init(activity);
        // Clears any previous session before a repeated init. The orientation is stored before
        // LifeCycleManager.init runs.
        LifeCycleManager.getInstance().onDestroy();
        LoginChannelState.getInstance().setOrientation(orientation);
        LifeCycleManager.getInstance().init(activity, callback);
    }

    /**
     * 游戏新手引导开始
     */
    public static void onTutorialStart() {
        FireBaseHelper.logTutorialBegin();
    }

    /**
     * 游戏新手引导结束
     */
    public static void onTutorialEnd() {
        AnalyticsTracker.trackTutorialEnd(AppContext.getContext());
        FireBaseHelper.logTutorialEnd();
        FacebookHelper.logTutorialEnd();
    }

    /**
     * 切换账号
     */

    public static void switchAccount(Activity activity, SwitchAccountCallBack callback) {
        Logger.debug(TAG, "switchAccount");
        LifeCycleManager.getInstance().switchAccount(activity, callback);
    }

    /**
     * 登录
     *
     * @param allowAutoLogin 是否使用上次登录数据
     */

    public static void login(Activity activity, LoginCallBack callback, boolean allowAutoLogin) {
        // A null or finishing activity is reported through the callback instead of throwing, so
        // the callback itself must not be null.
        if (activity == null || activity.isFinishing()) {
            callback.failed("Activity is finishing or null!!!");
            return;
        }
        Logger.debug(TAG, "login", "allowAutoLogin", allowAutoLogin, "allowLoginShowAct");
        LifeCycleManager.getInstance().login(activity, callback, allowAutoLogin);
    }

    public static List<ProductDetails> getProductDetails() {
        return productDetails;
    }

    public static void setProductDetails(List<ProductDetails> productDetails) {
        WeldeNo.productDetails = productDetails;
    }

    /**
     * 处理后退事件
     */
    public static void handleBackAction(final Activity activity, final ExitCallBack callback) {
        Logger.debug(TAG, "handleBackAction");
        // 非主线程调用时切换到主线程执行
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Logger.warn(TAG, "handleBackAction not MainLooper");
            ThreadUtil.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        LifeCycleManager.getInstance().exit(activity, callback);
                    } catch (Exception e) {
                        Logger.error(e, TAG);
                    }
                }
            });


        } else {
            LifeCycleManager.getInstance().exit(activity, callback);
        }
    }

    /**
     * 支付
     */
    public static void pay(Activity activity, PayInfo payInfo, PayCallBack callback) {
        Logger.debug(TAG, "pay");
        LifeCycleManager.getInstance().pay(activity, payInfo, callback);
    }

    /**
     * 游戏进入上报
     */
    public static void enterGame(Activity activity, String serverNo, String serverName, String roleId, String roleName, int roleLevel, EnterGameCallBack callback) {
        Logger.debug(TAG, "enterGame: " + "serverNo_" + serverNo + ", " + "serverName_" + serverName + ", " + "roleId_" + roleId + ", " + "roleName_" + roleName + ", " + "roleLevel_" + roleLevel);
        LifeCycleManager.getInstance().enterGame(activity, serverNo, serverName, roleId, roleName, roleLevel, callback);
    }

    /**
     * 游戏升级上报
     */
    public static void updateLevel(String roleName, int roleLevel, UpdateRoleCallBack callback) {
        Logger.debug(TAG, "updateLevel: " + "roleName_" + roleName + ", " + "roleLevel_" + roleLevel);
        LifeCycleManager.getInstance().updateRole(roleName, roleLevel, callback);
    }

    /**
     * 生命周期回调
     */
    public static void onActivityResult(Activity activity, Intent data, int requestCode, int resultCode) {
        // Note the argument order (data before requestCode and resultCode), which differs from
        // Activity.onActivityResult; it is passed to LifeCycleManager unchanged.
        Logger.debug(TAG, "handleCHPayStatus: " + "requestCode_" + requestCode + ", " + "resultCode_" + resultCode);
        LifeCycleManager.getInstance().onActivityResult(activity, data, requestCode, resultCode);
    }

    /**
     * 屏幕方向变化
     */
    public static void orientationChanged(Activity activity) {
        // Only logs; nothing else changes when the orientation changes.
        Logger.debug(TAG, "orientationChanged");
    }

    /**
     * 设置切换账号按钮是否可用，包括是否允许显示
     */
    public static void setSwitchEnable(Runnable pendingAction) {
        Logger.debug(TAG, "setSwitchEnable");
        // Stores the given Runnable in LoginChannelState as its pending action.
        LoginChannelState.getInstance().setPendingAction(pendingAction);
    }

    public static void onResume(Activity activity) {
        Logger.debug(TAG, "onResume");
        // The only lifecycle hook here that reaches LifeCycleManager; onStop and onPause only log.
        LifeCycleManager.getInstance().onResume();
    }

    public static void onStop(Activity activity) {
        Logger.debug(TAG, "onStop");
    }

    public static void onPause(Activity activity) {
        Logger.debug(TAG, "onPause");
    }
}

/*
 * Sends analytics events to Firebase through one static FirebaseAnalytics instance set by init.
 * Every event method builds a Bundle and goes through logCustomEvent, which logs an error and
 * drops the event if init has not run. checkLogin reads the login type, register flag and user id
 * from SessionManager, so it belongs after the login result has been saved there. It sends either
 * a login event or sign-up events, and a sign-up is also passed to AnalyticsTracker and
 * FacebookHelper.
 */
package com.weldeno.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.weldeno.util.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

@Keep
public class FireBaseHelper {
    private static final String TAG = "FireBaseHelper";
    /**
     * Null until init runs; every method tests it before use.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    public static void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Logger.debug(TAG, "init");
        // The instance-id fetch only writes the id and token to the debug log; nothing from it is
        // stored.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                try {
                    // getResult throws when the task failed, and the catch below turns that into a
                    // log entry instead of an exception on the callback thread.
                    if (task.getResult() != null) {
                        Logger.debug(TAG, "FirebaseInstanceId", task.getResult().getId(), task.getResult().getToken());
                    }
                    Logger.debug(TAG, "FirebaseInstanceId", task.isSuccessful(), task.isComplete());
                } catch (Exception e) {
                    Logger.logException(e, TAG);
                }
            }
        });
    }

    /**
     * properties may be null, as the tutorial events pass, which sends the event with no
     * parameters.
     */
    public static void logCustomEvent(String event, Bundle properties) {
        if (firebaseAnalytics != null) {
            Logger.info(TAG, "customEvent", event);
            firebaseAnalytics.logEvent(event, properties);
        } else {
            Logger.error(TAG, "mFirebaseAnalytics null");
        }
    }

    /**
     * 加入公会
     *
     * @param groupId 公会id
     */
    public static void joinGroup(String groupId) {
        Bundle properties = new Bundle();
        properties.putString("group_id", groupId);
        logCustomEvent("join_group", properties);
    }

    public static void setUserId(String userId) {
        // Before init this is silently skipped, unlike logCustomEvent, which logs an error.
        if (firebaseAnalytics != null) {
            Logger.debug(TAG, "setUserId", userId);
            firebaseAnalytics.setUserId(userId);
        }
    }

    /**
     * 记录用户登陆方式
     */
    public static void checkLogin(Activity activity) {
        // getIntProperty gives 0 for a missing key, which falls through to "Account"; for example,
        // type 5 maps to "Facebook", while 0, 1, 2 or 8 all map to "Account".
        int loginType = SessionManager.getInstance().getIntProperty(SessionManager.KEY_LOGIN_TYPE);
        String loginMethod;
        if (loginType == 3) {
            loginMethod = "Guest";
        } else if (loginType == 4) {
            loginMethod = "Google";
        } else if (loginType == 5) {
            loginMethod = "Facebook";
        } else if (loginType == 6) {
            loginMethod = "VK";
        } else if (loginType == 7) {
            loginMethod = "Line";
        } else {
            loginMethod = "Account";
        }
        Logger.debug(TAG, "checkLogin", loginMethod);
        int register = SessionManager.getInstance().getIntProperty(SessionManager.KEY_REGISTER);
        // 0 means an existing user and sends only a login event; any other value counts as a new
        // registration and reaches three trackers.
        if (register == 0) {
            FireBaseHelper.logLogin(loginMethod);
        } else {
            AnalyticsTracker.trackRegistration(activity);
            logSignUp(loginMethod);
            FacebookHelper.logRegistration(loginMethod);
        }
        // The user id is set after the events are sent, so those events carry whatever user id was
        // set before.
        FireBaseHelper.setUserId(SessionManager.getInstance().getUserId());
    }

    public static void logLogin(String loginMethod) {
        Logger.debug(TAG, "login", loginMethod);
        Bundle properties = new Bundle();
        properties.putString("method", loginMethod);
        logCustomEvent("login", properties);
    }

    public static void logSignUp(String registrationMethod) {
        Logger.debug(TAG, "signUp", registrationMethod);
        Bundle properties = new Bundle();
        properties.putString("method", registrationMethod);
        logCustomEvent("sign_up", properties);
    }

    /**
     * 记录角色升级事件
     *
     * @param level 角色当前等级
     */
    public static void logLevelUp(String character, long level) {
        Logger.debug(TAG, "levelUp", character, level);
        Bundle properties = new Bundle();
        properties.putString("character", character);
        properties.putLong("level", level);
        logCustomEvent("level_up", properties);
    }

    /**
     * 记录分享事件
     */
    public static void logShare(String method, String contentType) {
        Bundle properties = new Bundle();
        properties.putString("content_type", contentType);
        // The share method is sent under the item_id parameter, not a method parameter.
        properties.putString("item_id", method);
        logCustomEvent("share", properties);
    }

    /**
     * 记录获得虚拟货币事件
     */
    public static void logEarnVirtualCurrency(double value, String name) {
        Bundle properties = new Bundle();
        properties.putDouble("value", value);
        properties.putString("virtual_currency_name", name);
        logCustomEvent("earn_virtual_currency", properties);
    }

    public static void logSpendVirtualCurrency(String itemName, double value, String virtualCurrencyName) {
        Bundle properties = new Bundle();
        properties.putString("item_name", itemName);
        properties.putDouble("value", value);
        properties.putString("virtual_currency_name", virtualCurrencyName);
        logCustomEvent("spend_virtual_currency", properties);
    }

    /**
     * 记录内购交易信息
     *
     * @param currencyCode 货币代码
     * @param price        价格
     */
    public static void logPurchase(String currencyCode, float price, String itemName) {
        Logger.debug(TAG, "purchase", currencyCode, price, itemName);
        Bundle properties = new Bundle();
        properties.putString("currency", currencyCode);
        // The float price is widened to double for the "value" parameter.
        properties.putDouble("value", price);
        properties.putString("item_id", itemName);
        logCustomEvent("ecommerce_purchase", properties);
    }

    /**
     * 角色进入引导
     */
    public static void logTutorialBegin() {
        Logger.debug(TAG, "tutorialBegin");
        logCustomEvent("tutorial_begin", null);
    }

    /**
     * 角色完成引导
     */
    public static void logTutorialEnd() {
        Logger.debug(TAG, "tutorialEnd");
        logCustomEvent("tutorial_complete", null);
    }

    /**
     * 解锁成就
     */
    public static void logUnlockAchievement(String event) {
        Bundle properties = new Bundle();
        properties.putString("achievement_id", event);
        logCustomEvent("unlock_achievement", properties);
    }

    /**
     * 是否开启数据收集
     *
     * @param enabled true开启
     */
    public static void setAnalyticsCollectionEnabled(boolean enabled) {
        if (firebaseAnalytics != null) {
            // A no-op before init, so a setting made too early is lost.
            firebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
        }
    }


}

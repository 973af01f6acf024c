/*
 * Holds per-process SDK settings (app id and key, device number, service URL, orientation, source
 * info, a pending action) as a lazily built singleton. It also decides which third-party login
 * buttons are available from a channel filter string. The instance registers itself in
 * LifeCycleManager's destroy list; onDestroy calls reset, which drops the instance so the next
 * getInstance starts from default values. The per-channel decisions are written to preferences and
 * outlive the instance.
 */
package com.weldeno.internal;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.BuildConfig;
import com.weldeno.api.WeldeNo;
import com.weldeno.internal.common.SourceInfo;
import com.weldeno.util.PreferenceUtil;

public class LoginChannelState implements Resettable {

    private int orientation;
    private int appId;
    private String appKey;
    private String deviceNo;
    private String serviceUrl;
    private SourceInfo sourceInfo;
    private Runnable pendingAction;

    /**
     * Channel list as one string, matched by substring in the check methods; for example
     * "google,facebook" enables those two and disables vk and line.
     */
    String loginFilter;

    private static LoginChannelState instance;

    private LoginChannelState() {
        // Registration happens on every construction, so each instance built after a reset is
        // registered again for the next destroy.
        LifeCycleManager.getInstance().addDestroyDisposable(this);
    }

    public static LoginChannelState getInstance() {
        if (instance == null) {
            synchronized (LoginChannelState.class) {
                if (instance == null) {
                    instance = new LoginChannelState();
                }
            }
        }
        return instance;
    }

    public int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Only WeldeNo.LANDSCAPE counts as landscape.
     */
    public boolean isLandscape() {
        return orientation == WeldeNo.LANDSCAPE;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    @Override
    public void reset() {
        // Only the static reference is cleared; code still holding the old object keeps its
        // values.
        synchronized (LoginChannelState.class) {
            instance = null;
        }
    }

    public Runnable getPendingAction() {
        return pendingAction;
    }

    public void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * 登录渠道过滤
     *
     * @param filter 渠道列表
     */
    public void setLoginFilter(String filter) {
        loginFilter = filter;
    }

    /**
     * A stored 1 or -1 decides the result without looking at the filter. Any other non-zero value
     * also means enabled. Only at 0 (nothing stored yet) is the filter consulted, and the outcome
     * is saved. An empty filter enables Google.
     */
    public boolean checkGoogleLogin(Context context) {
        int googlePref = PreferenceUtil.getInt(context, "ch_login_google", 0);
        if (googlePref == 1) {
            return true;
        }
        if (googlePref == -1) {
            return false;
        }
        // Reached only for stored values other than 1, -1 and 0, which are treated as enabled and
        // not rewritten.
        if (googlePref != 0) {
            return true;
        }
        if (TextUtils.isEmpty(loginFilter)) {
            PreferenceUtil.putInt(context, "ch_login_google", 1);
            return true;
        }
        // A plain substring test: any filter text containing "google" enables it.
        if (loginFilter.contains("google")) {
            PreferenceUtil.putInt(context, "ch_login_google", 1);
            return true;
        }
        PreferenceUtil.putInt(context, "ch_login_google", -1);
        return false;
    }

    /**
     * Same cached three-state rule as checkGoogleLogin, under the "ch_login_facebook" preference;
     * an empty filter enables Facebook.
     */
    public boolean checkFacebookLogin(Context context) {
        int facebookPref = PreferenceUtil.getInt(context, "ch_login_facebook", 0);
        if (facebookPref == 1) {
            return true;
        }
        if (facebookPref == -1) {
            return false;
        }
        if (facebookPref != 0) {
            return true;
        }
        if (TextUtils.isEmpty(loginFilter)) {
            PreferenceUtil.putInt(context, "ch_login_facebook", 1);
            return true;
        }
        if (loginFilter.contains("facebook")) {
            PreferenceUtil.putInt(context, "ch_login_facebook", 1);
            return true;
        }
        PreferenceUtil.putInt(context, "ch_login_facebook", -1);
        return false;
    }

    /**
     * Same rule under "ch_login_vk"; any filter containing the letters "vk" enables it, and an
     * empty filter enables it too.
     */
    public boolean checkVkLogin(Context context) {
        int pref = PreferenceUtil.getInt(context, "ch_login_vk", 0);
        if (pref == 1) {
            return true;
        }
        if (pref == -1) {
            return false;
        }
        if (pref != 0) {
            return true;
        }
        if (TextUtils.isEmpty(loginFilter)) {
            PreferenceUtil.putInt(context, "ch_login_vk", 1);
            return true;
        }
        if (loginFilter.contains("vk")) {
            PreferenceUtil.putInt(context, "ch_login_vk", 1);
            return true;
        }
        PreferenceUtil.putInt(context, "ch_login_vk", -1);
        return false;
    }

    /**
     * Same cached rule under "ch_login_line", except that an empty filter disables Line, so it is
     * offered only when the filter names it.
     */
    public boolean checkLineLogin(Context context) {
        int linePref = PreferenceUtil.getInt(context, "ch_login_line", 0);
        if (linePref == 1) {
            return true;
        }
        if (linePref == -1) {
            return false;
        }
        if (linePref != 0) {
            return true;
        }
        // An empty or null filter stores -1; after that the Line button stays off even if a later
        // filter contains "line", until the preference is changed.
        if (TextUtils.isEmpty(loginFilter)) {
            PreferenceUtil.putInt(context, "ch_login_line", -1);
            return false;
        }
        if (loginFilter.contains("line")) {
            PreferenceUtil.putInt(context, "ch_login_line", 1);
            return true;
        }
        PreferenceUtil.putInt(context, "ch_login_line", -1);
        return false;
    }
}

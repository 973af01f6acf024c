/*
 * Collects the string parameters and target URL for one request. The constructor takes
 * LoginChannelState and AppContext's context, fills in app credentials if needed, then adds the
 * default fields. Callers then set a URL, add token or role fields and hand the object to
 * HttpClient, which signs and encrypts the map. Every value goes through putParam, so null or
 * empty values are stored as empty strings rather than skipped.
 */
package com.weldeno.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.weldeno.context.AppContext;
import com.weldeno.internal.LoginChannelState;
import com.weldeno.internal.SessionManager;
import com.weldeno.internal.common.AppCredentials;
import com.weldeno.internal.common.SourceInfo;
import com.weldeno.internal.common.SourceInfoLoader;
import com.weldeno.moduel.game.RoleInfo;
import com.weldeno.utils.KeyboardUtil;
import com.weldeno.util.NetworkUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class RequestParams {

    /**
     * This is the live map handed out by getParams, and HttpClient writes the sn entry into it
     * directly.
     */
    private Map<String, String> params = new HashMap<>();
    
    private String url;
    
    private Context context;
    
    private LoginChannelState sdkConfig;

    public RequestParams() {
        this.sdkConfig = LoginChannelState.getInstance();
        context = AppContext.getContext();
        initDefaults();
    }

    //=============== url相关 ================//

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPassportPath(String path) {
        url = ApiUrls.PASSPORT_URL + path;
    }

    public void setPayPath(String path) {
        url = ApiUrls.PAY_URL + path;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }
    
    //=============== 参数相关 ================//

    public void putParam(String key, String value) {
        params.put(key, TextUtils.isEmpty(value) ? "" : value);
    }

    public void putParam(String key, int value) {
        // An int is stored as its decimal text, e.g. -1 becomes "-1".
        putParam(key, value + "");
    }
    
    //=============== 参数初始化 ================//

    private void initDefaults() {
        // This must run first. It may set the app id sent as "g" and the app key used in
        // md5Sign.
        ensureAppCredentials();

        //服务平台
        putParam("pf", 1);
        putParam("g", sdkConfig.getAppId());
        //版本号
        putParam("v", sdkConfig.getVersionCode());
        //时间戳
        putParam("ts", KeyboardUtil.getTimestamp());

        // 来源信息：cu、sid、gv，缺失时均为-1
        SourceInfo source = sdkConfig.getSourceInfo();
        if (source != null) {
            putParam("cu", source.userId);
            putParam("sid", source.sourceId);
            putParam("gv", String.valueOf(source.version));
        } else {
            putParam("cu", -1);
            putParam("sid", -1);
            putParam("gv", -1);
        }

        putParam("dn", sdkConfig.getDeviceNo());
        //操作系统版本号
        putParam("sysv", Build.VERSION.RELEASE);
        //设备型号
        putParam("mt", Build.MODEL);

        // Without a context, region, lang and nw are left out entirely, while timezone is added in
        // either case.
        if (context != null) {
            Locale locale = KeyboardUtil.getLocale(context);
            // A null locale drops only region and lang, and nw is still added.
            if (locale != null) {
                putParam("region", locale.getCountry());
                putParam("lang", locale.getLanguage());
            }
            putParam("nw", NetworkUtils.getNetworkType(context));
        }
        putParam("timezone", TimeZone.getDefault().getID());
    }
    
    private void ensureAppCredentials() {
        AppCredentials credentials = null;
        // app id 为0时才读取本地凭据
        if (sdkConfig.getAppId() == 0) {
            // Once a non-zero app id has been stored, later requests skip reading the local
            // credentials.
            credentials = new SourceInfoLoader(context).readAppCredentials();
            sdkConfig.setAppId(credentials.appId);
        }
        // The app key is only filled from credentials when it is empty and app id 0 loaded
        // the credentials.
        if (TextUtils.isEmpty(sdkConfig.getAppKey()) && credentials != null) {
            sdkConfig.setAppKey(credentials.appKey);
        }
    }

    public void putTokenInfo() {
        // The token comes back as a generic property and is cast to String, and a missing token is
        // sent as an empty string.
        putParam("t", (String) SessionManager.getInstance().getProperty(SessionManager.KEY_TOKEN));
        putParam("ui", SessionManager.getInstance().getUserId());
        putParam("un", SessionManager.getInstance().getUserName());
    }

    public void putRoleInfo() {
        // Every role field starts as null, so with no profile all eight keys are still sent, as
        // empty strings, except si, which becomes "0".
        String ps = null;
        String pn = null;
        String cr = null;
        String rn = null;
        String rl = null;
        String si = null;
        String ri = null;
        String ssid = null;
        RoleInfo role = SessionManager.getInstance().getProfile();
        if (role != null) {
            ps = role.serverId;
            pn = role.serverName;
            cr = role.cr;
            rn = role.roleName;
            rl = role.roleLevel;
            si = role.si;
            ri = role.roleId;
            ssid = role.sessionId;
        }

        putParam("ps", ps);
        putParam("pn", pn);
        putParam("cr", cr);
        putParam("rn", rn);
        putParam("rl", rl);
        putParam("ri", ri);
        putParam("si", si == null ? "0" : si);
        putParam("ssid", ssid);
    }

    /**
     * Called before a retry so the next encryption signs the updated token fields without a stale
     * sn inside the joined string.
     */
    public void removeSignature() {
        params.remove("sn");
    }
}

/*
 * Object exposed to page JavaScript. Its methods are called on the JavaScript bridge thread, so
 * actions that touch the view or activity are posted to the WebView's UI thread. Getters return
 * SDK, app and device values, and the token, user id and password are handed out only while
 * isOpenedOrigin matches the page's origin to the url WebActivity was opened with.
 */
package com.weldeno.moduel.web;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.weldeno.util.Logger;
import com.weldeno.internal.LoginChannelState;
import com.weldeno.internal.SessionManager;
import com.weldeno.internal.common.SourceEntry;
import com.weldeno.moduel.init.UserStore;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.widget.ToastUtil;

/**
 * js调用android方法
 */
@Keep
public class JSInterface {

    WebActivity activity;
    ChWebView webView;

    public JSInterface(ChWebView webView, WebActivity activity) {
        super();
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * 关闭窗口
     */
    @Keep
    @JavascriptInterface
    public void close() {
        Logger.debug("JSInterface close");
        // Posted because @JavascriptInterface calls arrive off the UI thread, while activity and
        // view work must run on it.
        webView.post(new Runnable() {
            @Override
            public void run() {
                activity.goBackOrFinish();
            }
        });
    }

    /**
     * 直接关闭活动
     */
    @Keep
    @JavascriptInterface
    public void finish() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Guarded so that repeated calls do not finish an activity that is already
                // finishing.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * 加载新URL
     *
     * @param url 链接
     */
    @Keep
    @JavascriptInterface
    public void loadNewUrl(final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * 重新加载当前URL
     */
    @Keep
    @JavascriptInterface
    public void reload() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    /**
     * 显示消息
     *
     * @param msg 内容
     */
    @Keep
    @JavascriptInterface
    public void toast(final String msg) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(activity, msg);
            }
        });
    }

    /**
     * 通过浏览器打开页面
     *
     * @param url 链接
     */
    @Keep
    @JavascriptInterface
    public void openByBrowser(String url) {
        // Not posted: it runs on the bridge thread and only starts an outside app.
        ChWebView.openInBrowser(activity, url);
    }

    /**
     * 获取sdk版本号
     */
    @Keep
    @JavascriptInterface
    public String getSdkVersion() {
        // The version code is returned as its decimal string.
        return String.valueOf(LoginChannelState.getInstance().getVersionCode());
    }

    /**
     * 初始化获得的app key
     */
    @Keep
    @JavascriptInterface
    public String getAppKey() {
        return LoginChannelState.getInstance().getAppKey();
    }

    /**
     * 屏幕方向
     */
    @Keep
    @JavascriptInterface
    public int getOrientation() {
        return LoginChannelState.getInstance().getOrientation();
    }

    /**
     * 获取app id
     */
    @Keep
    @JavascriptInterface
    public int getAppId() {
        return LoginChannelState.getInstance().getAppId();
    }

    /**
     * 设备号
     */
    @Keep
    @JavascriptInterface
    public String getDeviceNo() {
        return LoginChannelState.getInstance().getDeviceNo();
    }

    /**
     * 获取token
     */
    @Keep
    @JavascriptInterface
    public String getToken() {
        // Null unless the current page passes the origin check.
        return isOpenedOrigin() ? (String) SessionManager.getInstance().getProperty("token") : null;
    }

    /**
     * 获取用户id
     */
    @Keep
    @JavascriptInterface
    public String getUserId() {
        return isOpenedOrigin() ? SessionManager.getInstance().getUserId() : null;
    }

    /**
     * 获取用户名
     */
    @Keep
    @JavascriptInterface
    public String getUserName() {
        return SessionManager.getInstance().getUserName();
    }

    /**
     * 根据user id查询密码
     */
    @Keep
    @JavascriptInterface
    public String getPwd() {
        if (!isOpenedOrigin()) {
            return null;
        }
        String userId = SessionManager.getInstance().getUserId();
        // The stored entry for the current user id; null when there is no stored entry.
        SourceEntry user = UserStore.getUser(activity, userId);
        return user != null ? user.password : null;
    }

    /**
     * Whether the page shown now has the scheme, host and port of the url WebActivity was opened
     * with: only such a page gets the token, the user id and the password.
     */
    private boolean isOpenedOrigin() {
        // Reads the volatile pageUrl, which the UI thread writes.
        String page = webView.pageUrl;
        String opened = activity.getIntent().getStringExtra("url");
        // Before any page has started, or when the intent has no url, the check fails.
        if (page == null || opened == null) {
            return false;
        }
        Uri pageUri = Uri.parse(page);
        Uri openedUri = Uri.parse(opened);
        // Uri.getPort gives -1 when no port is written. Example: an https page on host h with no
        // port, against an opened url with the same host and explicit port 443, compares -1 with
        // 443 and fails.
        return TextUtils.equals(pageUri.getScheme(), openedUri.getScheme())
                && TextUtils.equals(pageUri.getHost(), openedUri.getHost())
                && pageUri.getPort() == openedUri.getPort();
    }
}

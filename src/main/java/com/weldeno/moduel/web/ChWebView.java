/*
 * A WebView that installs its own download, chrome and page clients and configures JavaScript,
 * storage, cache and file-access settings. File uploads start a chooser activity for result and
 * register a FileChooserResultHandler with LifeCycleManager, while the page's upload callback
 * waits in uploadMessage or uploadMessageArray. New loads stop any load in progress first. Static
 * helpers open a URL in an outside app.
 */
package com.weldeno.moduel.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weldeno.util.EnvironmentUtil;
import com.weldeno.util.Logger;
import com.weldeno.internal.LifeCycleManager;

/**
 * web视图
 */
public class ChWebView extends WebView {

    private static final String TAG = "CHWebView";

    /**
     * Request code passed to startActivityForResult for the file chooser.
     */
    static final int FILE_CHOOSER_REQUEST = 10000;

    boolean imageOnly;
    // The page last started, set on the UI thread; the JS bridge reads it on its own thread
    volatile String pageUrl;

    /**
     * The waiting callbacks are kept on the view, which is handed to the result handler, so the
     * handler can reach them.
     */
    ValueCallback<Uri> uploadMessage;
    ValueCallback<Uri[]> uploadMessageArray;
    private ScrollListener scrollListener;
    WebEventListener pageListener;

    public ChWebView(Context context) {
        super(context);
        // Runs after the WebView constructor and before the clients and settings are installed.
        WebViewEnvironment.prepare(context);
        init();
    }


    /**
     * 初始化
     */
    private void init() {
        setDownloadListener(new WebDownloadListener(this));
        setWebChromeClient(new ChWebChromeClient(this));
        setWebViewClient(new ChWebViewClient(this));

        setVerticalScrollBarEnabled(false); // Scroll Bar
        setScrollContainer(false); // Scroll Container
        WebSettings settings = getSettings();
        configureSettings(settings);
    }

    /**
     * 配置WebSettings
     *
     * @param settings WebSettings
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings(WebSettings settings) {
        settings.setAllowContentAccess(true);

        // On API 16 and up, pages loaded from file URLs get no access to other file or web
        // origins.
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setAllowFileAccess(true);

        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        // Enable DOM storage API
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);

        // JavaScript can open windows automatically
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT < 19) {
            // An explicit database path is set only below API 19.
            settings.setDatabasePath(getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and up, HTTP content on HTTPS pages is blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    public void setImageOnly(boolean imageOnly) {
        this.imageOnly = imageOnly;
    }

    public void setPageListener(WebEventListener listener) {
        pageListener = listener;
    }

    /**
     * 尝试返回上一页
     *
     * @return false表示到底部了
     */
    public boolean tryGoBack() {
        boolean success = false;
        if (canGoBack()) {
            goBack();
            success = true;
        }
        return success;
    }

    /**
     * 尝试停止当前加载
     *
     * @param url 新链接
     */
    @Override
    public void loadUrl(String url) {
        // Any load in progress is stopped first, so that only the new URL keeps loading.
        stopLoading();
        super.loadUrl(url);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        stopLoading();
        super.postUrl(url, postData);
    }

    public void destroySafely() {
        Logger.debug(TAG, "onDestroy");
        // History is cleared and a blank page loaded before freeMemory and destroy; destroy is
        // last because the view cannot be used after it.
        clearHistory();
        loadUrl("about:blank");
        freeMemory();
        destroy();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * 选择图片
     *
     * @param uploadFile 回调
     * @param acceptType 类型
     * @param capture    选择器标题
     */
    final void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
                               String capture) {
        // Stored before the chooser starts and cleared again if it fails to start, so no stale
        // callback is left.
        uploadMessage = uploadFile;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        if (!startChooserActivity(Intent.createChooser(i, TextUtils.isEmpty(capture) ? "Image Chooser" : capture), false)) {
            uploadMessage = null;
        }
    }

    /**
     * 选择图片(lollipop )
     *
     * @param uploadFile 回调
     */
    boolean openFileChooserLollipop(ValueCallback<Uri[]> uploadFile,
                                    WebChromeClient.FileChooserParams fileChooserParams) {
        // Unlike the single-Uri path, the array callback is cleared first and stored only after
        // the chooser has started.
        uploadMessageArray = null;
        // Below API 21, false is returned without starting anything.
        if (Build.VERSION.SDK_INT >= 21) {
            Intent picIntent = fileChooserParams.createIntent();
            if (startChooserActivity(Intent.createChooser(picIntent, "Image Chooser"), true)) {
                uploadMessageArray = uploadFile;
                return true;
            }
        }
        return false;
    }

    /**
     * 跳转Activity选择
     */
    private boolean startChooserActivity(Intent intent, boolean aboveLollipop) {
        boolean success = false;
        try {
            // The context must be an Activity; any other context throws here, is caught, and gives
            // false with no listener registered.
            Activity act = (Activity) getContext();
            act.startActivityForResult(intent, FILE_CHOOSER_REQUEST);
            // 监听选择结果
            LifeCycleManager.getInstance().addActivityResultListener(new FileChooserResultHandler(this, aboveLollipop));
            success = true;
        } catch (Throwable e) {
            Logger.errorException(e, TAG, "startChosserActivity", intent);
        }
        return success;
    }

    public static void checkEnvironment(Context activity) {
        if (!EnvironmentUtil.isAvailable(activity) && EnvironmentUtil.isEnabled()) {

        }
    }

    /**
     * 通过浏览器打开链接
     *
     * @param url     链接
     * @return 是否成功打开
     */
    public static boolean openInBrowser(Context context, String url) {
        boolean success = false;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));

        // When no app can handle the URL, false is returned without starting anything.
        if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
            Intent chooser = Intent.createChooser(browserIntent, "Select Application");
            if (chooser != null) {
                context.startActivity(chooser);
                success = true;
            }
        }
        return success;
    }
}

/*
 * Shows a ChWebView wrapped in a pull-to-refresh layout and loads the URL passed in the "url"
 * extra. It shows an error toast and finishes at once when that extra is missing. When an "order"
 * extra is present, leaving the page first runs PayOrder.checkOrderStatus and finishes only from
 * its callback. Page progress drives a progress bar and dot and enables refresh once loading
 * completes. Titles that look like URLs are not shown. Activity results go to LifeCycleManager
 * instead of the superclass.
 */
package com.weldeno.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.ixdevel.res.RR;
import com.weldeno.dialog.BaseActivity;
import com.weldeno.util.Logger;
import com.weldeno.utils.SafeClickListener;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.moduel.mycard.PayOrder;
import com.weldeno.moduel.web.ChWebView;
import com.weldeno.moduel.web.JSInterface;
import com.weldeno.moduel.web.WebEventListener;
import com.weldeno.net.HttpClient;
import com.weldeno.ui.widget.RefreshLayout;
import com.weldeno.ui.widget.ToastUtil;

@Keep
public class WebActivity extends BaseActivity {
    private static final String KEY_DATA = "data";
    private static final String KEY_URL = "url";
    protected View backButton;
    protected ProgressBar progressBar;
    protected View progressDot;
    protected ViewGroup container;
    protected ChWebView webView;
    protected TextView titleView;
    protected RefreshLayout refreshLayout;
    private String url;
    private String order;
    private float money;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null or empty URL ends the activity before any view is created, which leaves container
        // and webView null for onDestroy.
        if (null == intent ||
                TextUtils.isEmpty(intent.getStringExtra(KEY_URL))) {
            ToastUtil.show(this, RR.getErrorMessage());
            finish();
            return;
        }
        url = intent.getStringExtra(KEY_URL);
        // The layout must be set before initViews, because findViewByName searches it.
        setContentView(getLayoutId("ch_activity_web"));
        order = intent.getStringExtra("order");
        String strMoney = intent.getStringExtra("money");
        if (!TextUtils.isEmpty(strMoney)) {
            try {
                // A malformed amount is logged and money keeps its default of 0.
                money = Float.parseFloat(strMoney);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        // initViews creates webView, so it must run before loadUrl dereferences it.
        initViews();
        loadUrl();
    }

    private void loadUrl() {
        webView.loadUrl(url);
    }

    private void initViews() {
        titleView = findViewByName("ch_text_title");
        backButton = findViewByName("ch_view_back");
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                goBackOrFinish();
            }
        });
        container = findViewByName("ch_layout_container");
        progressBar = findViewByName("ch_pgb_h");
        progressDot = findViewByName("ch_pgb_dot");
        // Index 0 puts the refresh wrapper, not the bare web view, beneath the container's other
        // children, so the progress views draw over the page.
        container.addView(createWebView(), 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void goBackOrFinish() {
        // Without an order the activity closes directly. With one, closing waits until the
        // order-status check calls back.
        if (TextUtils.isEmpty(order)) {
            finish();
        } else {
            PayOrder.checkOrderStatus(WebActivity.this, order, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled. Back is always consumed: it walks web history first and
        // leaves the page only when no history is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                goBackOrFinish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private View createWebView() {
        webView = new ChWebView(this);
        webView.addJavascriptInterface(new JSInterface(webView, this), "JSInterface");
        webView.setPageListener(new WebEventListener() {
            @Override
            public void onProgressChanged(int progress, String url) {
                // Example: at progress 40 the dot and bar are shown and refresh is disabled. At
                // 100 both are hidden and refresh is enabled.
                if (!progressDot.isShown()) {
                    progressDot.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (progress == 100) {
                    progressDot.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
                // Disabling pull-to-refresh during a load prevents a reload from starting before
                // the current one finishes.
                refreshLayout.setEnabled(progress >= 100);
            }

            @Override
            public void onTitleChanged(String title) {
                if (!TextUtils.isEmpty(title) && !isUrlTitle(title)) {
                    if (titleView != null) {
                        titleView.setText(title);
                    }
                }
            }

            private boolean isUrlTitle(String title) {
                return title.contains(".com") ||
                        title.contains(".cn") ||
                        title.contains("www.") ||
                        title.contains("wap.") ||
                        title.contains("http") ||
                        title.contains("https");
            }

            @Override
            public void onStateChanged(boolean goBack) {
            }
        });
        // refreshLayout is assigned here, before loadUrl runs, so the progress callback above
        // never sees it null. A pull triggers a reload of the current page.
        refreshLayout = RefreshLayout.wrap(webView, new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
        return refreshLayout;
    }


    @Override
    public void onDestroy() {
        // Both are null when onCreate returned early for a missing URL, in which case web view
        // teardown is skipped.
        if (container != null) {
            if (webView != null) {
                webView.setVisibility(View.GONE);
                container.removeView(webView);
                webView.destroySafely();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.print("WebActivity", "onActivityResult: requestCode_" + requestCode + ", resultCode_" + resultCode);
        // super is not called; LifeCycleManager receives the activity, data, request code and
        // result code, in that order.
        LifeCycleManager.getInstance().onActivityResult(this, data, requestCode, resultCode);
    }


    /**
     * Passes the URL as given. A null or empty value makes the new activity show the error toast
     * and close.
     */
    public static void start(Activity context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    public static void startEncoded(Activity context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        String encoded = url;
        // Only a non-empty URL is replaced by HttpClient.buildSignedUrl's result. An empty or null
        // value passes through and the new activity closes with the error toast.
        if (!TextUtils.isEmpty(url)) {
            encoded = HttpClient.buildSignedUrl(url);
        }
        intent.putExtra(KEY_URL, encoded);
        context.startActivity(intent);
    }
}

/*
 * Turns OkHttp callbacks into ResultCallback calls posted through ThreadUtil. A missing or empty
 * body becomes an error with a local code, and any other text goes to deliverString, which
 * subclasses override to parse. Errors that ApiUrls.isTokenError recognises start a token refresh.
 * On success, the same RequestParams receive fresh token fields, lose their old sn and are sent
 * again through retry. If the refresh fails, its error is delivered instead.
 */
package com.weldeno.net.callback;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.ixdevel.res.RR;
import com.weldeno.internal.ThreadUtil;
import com.weldeno.moduel.game.TokenRefreshManager;
import com.weldeno.net.ApiUrls;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.util.Logger;

import java.io.IOException;

public class BaseCallBack<T> implements Callback {

    private static final String TAG = "BaseCallBack";

    protected RequestParams params;
    protected ResultCallback<T> callback;
    /**
     * This error text prefix is taken from RR once, at construction, and gets a numeric suffix for
     * each local failure case.
     */
    protected String errorPrefix;

    public BaseCallBack(RequestParams params, ResultCallback<T> callback) {
        this.params = params;
        this.callback = callback;
        errorPrefix = RR.getErrorMessage();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.error(TAG, "onFailure:" + params.getUrl());
        // Transport failures use code -1, and the checks below use -2 for a missing body and -3
        // for an empty one.
        handleError(-1, HttpEngine.buildErrorMessage(e, null));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Logger.debug(TAG, "onResponse:" + response);
        String result = null;
        if (response != null && response.body() != null) {
            // string() reads the whole body once and can throw IOException, which propagates out
            // of onResponse.
            result = response.body().string();
        } else {
            Logger.debug(TAG, "onSuccess: responseInfo null");
            handleError(-2, errorPrefix + "(110)");
            return;
        }

        if (TextUtils.isEmpty(result)) {
            Logger.error(TAG, "onSuccess: result null");
            handleError(-3, errorPrefix + "(111)");
        } else {
            Logger.debug(TAG, "onSuccess:" + result.replace("\n", ""));
            deliverString(result);
        }
    }

    protected void deliverString(String result) {
        // The cast is unchecked, so on this default path T must accept the raw String.
        deliverResult((T) result);
    }

    protected void deliverResult(final T result) {
        if (callback != null) {
            // Success is handed to ThreadUtil.post, and with a null callback the result is dropped
            // silently.
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    protected void handleError(int code, String msg) {
        // Code 206, or any message starting with "[206]", counts as a token error, e.g. code 500
        // with "[206] expired" still triggers a refresh.
        if (ApiUrls.isTokenError(code, msg)) {
            handleTokenError(msg);
        } else {
            deliverError(code, msg);
        }
    }

    protected void handleTokenError(String msg) {
        Logger.debug(TAG, "handleTokenError");
        TokenRefreshManager.refresh(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.debug(TAG, "handleTokenError refresh success");
                // The order matters: the new token fields go in first, then sn is removed, so
                // retry signs a map that holds the refreshed token.
                params.putTokenInfo();
                params.removeSignature();
                retry();
            }

            @Override
            public void onError(int code, String msg) {
                Logger.error(TAG, "handleTokenError failed:" + msg + ", code:" + code);
                deliverError(code, msg);
            }
        });
    }

    protected void deliverError(final int code, final String msg) {
        if (callback != null) {
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code, msg);
                }
            });
        }
    }

    /**
     * 刷新token成功后，再重试
     */
    protected void retry() {
        // The raw cast lets the String post reuse this callback, and JsonCallBack overrides this
        // method to resend as JSON.
        HttpClient.postForString(params, (ResultCallback) callback);
    }
}

/*
 * Lazily created singleton wrapping one OkHttpClient with a 15-second limit on DNS, connect, read
 * and write. Every request goes through newCall, so async JSON, async string and blocking calls
 * send the same encrypted form body; async results go to JsonCallBack or BaseCallBack together
 * with the params and the caller's callback.
 */
package com.weldeno.net.callback;

import com.ixdevel.res.RR;
import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.net.SyncResult;
import com.weldeno.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 所有请求：POST 到 params.getUrl()，表单字段 data 为 HttpClient.buildData 的加密签名参数；
 * 响应为 JSON {code, msg, data}。
 */
public class HttpEngine {

    private static final String TAG = "HttpEngine";
    /**
     * Used for the DNS lookup and each timeout; 15000 ms is 15 seconds.
     */
    private static final long TIMEOUT_MS = 15000L;
    private static HttpEngine instance;

    private final OkHttpClient client;

    private HttpEngine() {
        client = new OkHttpClient.Builder()
                .dns(new TimeoutDns(TIMEOUT_MS))
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Synchronized so threads racing on first use share a single engine and client.
     */
    public static synchronized HttpEngine getInstance() {
        if (instance == null) {
            instance = new HttpEngine();
        }
        return instance;
    }

    private Call newCall(RequestParams params) {
        // The params are signed and encrypted when the call is built, not when it runs.
        FormBody body = new FormBody.Builder().add("data", HttpClient.buildData(params)).build();
        return client.newCall(new Request.Builder().url(params.getUrl()).post(body).build());
    }

    public void postJson(RequestParams params, ResultCallback<JSONObject> callback) {
        newCall(params).enqueue(new JsonCallBack(params, callback));
    }

    public void postString(RequestParams params, ResultCallback<String> callback) {
        newCall(params).enqueue(new BaseCallBack<String>(params, callback));
    }

    /**
     * 同步请求，在调用线程阻塞；本地错误码与异步相同：-1 网络，-3 空响应，-4 非 JSON。
     */
    public SyncResult<JSONObject> postSync(RequestParams params) {
        SyncResult<JSONObject> result = new SyncResult<>();
        // try-with-resources closes the response on every path, parse errors included.
        try (Response response = newCall(params).execute()) {
            // A missing body is treated as empty, giving -3 rather than an exception.
            String body = response.body() == null ? "" : response.body().string();
            if (body.isEmpty()) {
                result.code = -3;
                result.msg = RR.getErrorMessage() + "(111)";
            } else {
                JSONObject json = new JSONObject(body);
                // optInt gives 0 when code is missing; data is null when absent or not an object.
                result.code = json.optInt("code");
                result.msg = json.optString("msg");
                result.data = json.optJSONObject("data");
            }
        } catch (IOException e) {
            // Covers failure to connect, a timeout or a failed body read.
            result.code = -1;
            result.msg = buildErrorMessage(e, null);
        } catch (JSONException e) {
            result.code = -4;
            result.msg = RR.getErrorMessage() + "(112)";
        }
        Logger.debug(TAG, "postSync:" + params.getUrl(), result);
        return result;
    }

    /**
     * 网络错误提示，附异常类型，如 "Network error(SocketTimeoutException)"；有响应时附 HTTP 状态码。
     */
    public static String buildErrorMessage(IOException e, Response response) {
        // The HTTP status wins over the exception: with a response a 500 gives "(500)"; with
        // neither, "()".
        String detail = response != null ? String.valueOf(response.code())
                : e != null ? e.getClass().getSimpleName() : "";
        return RR.getNetworkErrorMessage() + "(" + detail + ")";
    }
}

/*
 * Sends form posts to the channel server and turns the JSON answer into one success or failed
 * call. postGetJson builds the URL from the config base and the path, copies each key-value pair
 * into the form body and queues the call on OkHttp. Both the network failure and the response
 * paths end in deliver, which moves the result to the main thread and picks success or failed by
 * code. loadConfig must have run first, because the base URL is read from the loaded config.
 */
package com.ixdevel.mwsdk.internal.biz.http;

import com.ixdevel.mwsdk.internal.UIHandler;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.utils.LogUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts a form to the channel server (CH_SERVER_URL + path). The answer {code, msg, data} reaches
 * the listener on the UI thread: code 200 gives data (null if absent), any other code fails.
 */
public class HttpClient {
    /**
     * One client shared by every request, so all calls reuse the same connection pool and thread
     * pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void postGetJson(Params params, final IRequestListener<JSONObject> listener) {
        String url = InternalConfig.getInstance().getSDKParams().getString("CH_SERVER_URL") + params.getUrl();
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.getKV().entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        // enqueue returns at once; the callbacks below run later on an OkHttp thread, not the
        // caller's.
        client.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors map to code -1 and carry the exception message.
                deliver(listener, -1, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the text is kept here for both logging and
                // parsing.
                String result = response.body() == null ? "" : response.body().string();
                LogUtil.debugLog("postGetJson: " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing code reads as 0, which fails. Example:
                    // {"code":200,"data":{"uid":1}} calls success with {"uid":1};
                    // {"code":500,"msg":"busy"} calls failed(500, "busy").
                    deliver(listener, json.optInt("code"), json.optString("msg"), json.optJSONObject("data"));
                } catch (Exception e) {
                    // Text that is not a JSON object maps to code -4.
                    deliver(listener, -4, "(112)" + e.getMessage(), null);
                }
            }
        });
    }

    /**
     * The listener must not be null; every path of postGetJson reaches the listener only through
     * this method.
     */
    private static void deliver(final IRequestListener<JSONObject> listener, final int code, final String msg, final JSONObject data) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 200) {
                    listener.success(data);
                } else {
                    listener.failed(code, msg);
                }
            }
        });
    }
}

/*
 * Sends requests and encodes parameters: the post methods go straight to HttpEngine, while the
 * WebView and URL helpers turn a parameter map into one encrypted data value. Encoding sorts the
 * keys and joins them as key=value pairs separated by &. It then MD5-hashes that string plus the
 * app key into an upper-case sn entry and encrypts the whole map as JSON through Crypto. Because
 * sn is written into the caller's own map, a reused RequestParams would include its old sn in the
 * next joined string unless removeSignature is called first.
 */
package com.weldeno.net;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.weldeno.internal.LoginChannelState;
import com.weldeno.net.callback.HttpEngine;
import com.weldeno.util.Crypto;
import com.weldeno.util.Logger;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class HttpClient {

    private static final String TAG = "HttpClient";

    //=============== post ================//
    public static void postJson(RequestParams params,
            ResultCallback<JSONObject> callback) {
        HttpEngine.getInstance().postJson(params, callback);
    }

    public static void postForString(RequestParams params,
            ResultCallback<String> callback) {
        HttpEngine.getInstance().postString(params, callback);
    }

    public static SyncResult<JSONObject> postSync(RequestParams params) {
        return HttpEngine.getInstance().postSync(params);
    }

    //=============== 加密 ================//

    public static void postToWebView(WebView webView, RequestParams params) {
        // The form body is data=<encrypted text>, converted to bytes with the platform default
        // charset.
        String data = "data=" + encryptParams(params.getParams());
        webView.postUrl(params.getUrl(), data.getBytes());
    }

    public static void loadWebView(WebView webView, RequestParams params) {
        String data = encryptParams(params.getParams());
        String loadUrl = params.getUrl() + "?data=" + data;
        try {
            Uri parse = Uri.parse(loadUrl);
            // If the URL already had a query, appending ?data= leaves no readable data parameter,
            // so the URL is rebuilt with &data=, e.g. "a?x=1" becomes "a?x=1&data=...".
            if (parse != null && TextUtils.isEmpty(parse.getQueryParameter("data"))) {
                loadUrl = params.getUrl() + "&data=" + data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.loadUrl(loadUrl);
    }

    /**
     * This builds a fresh signed parameter set with token info and "mit" from the screen orientation.
     */
    public static String buildSignedUrl(String url) {
        RequestParams params = new RequestParams();
        params.putTokenInfo();
        params.putParam("mit", LoginChannelState.getInstance().getOrientation());
        String data = buildData(params);
        // The separator depends only on whether the URL already contains a question mark.
        if (url.contains("?")) {
            return url + "&data=" + data;
        } else {
            return url + "?data=" + data;
        }
    }

    public static String buildData(RequestParams params) {
        return encryptParams(params.getParams());
    }

    private static String encryptParams(Map<String, String> params) {
        String temp = sortAndJoin(params);
        Logger.debug(TAG, "post: params_" + params.keySet());
        //加签
        params.put("sn", md5Sign(temp));
        //加密
        return Crypto.encrypt(new JSONObject(params).toString());
    }

    /**
     * The app key is appended before hashing. Locale.ENGLISH keeps the upper-casing independent
     * of the device locale.
     */
    private static String md5Sign(String sign) {
        sign += LoginChannelState.getInstance().getAppKey();
        return Crypto.md5(sign).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Keys are sorted in natural String order and values are written as they are, e.g. {v=3, g=7}
     * gives "g=7&v=3"; a null or empty map gives "".
     */
    private static String sortAndJoin(Map<String, String> params) {
        String result;
        if (params != null && params.size() != 0) {
            StringBuilder s = new StringBuilder();
            Object[] keys = params.keySet().toArray();
            Arrays.sort(keys);
            for (int i = 0; i < keys.length; i++) {
                if (i != 0) {
                    s.append("&");
                }
                Object key = keys[i];
                s.append(key).append("=").append(params.get(key));
            }

            result = s.toString();
        } else {
            result = "";
        }
        return result;
    }

}

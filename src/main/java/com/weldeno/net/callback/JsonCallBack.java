/*
 * Parses the response text as a JSON envelope and delivers only its data object when code is 200.
 * Anything else goes through the base class's error and token-refresh handling.
 */
package com.weldeno.net.callback;

import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCallBack extends BaseCallBack<JSONObject> {

    private static final String TAG = "JsonCallBack";

    public JsonCallBack(RequestParams params, ResultCallback<JSONObject> callback) {
        super(params, callback);
    }

    @Override
    public void deliverString(String result) {
        JSONObject json = null;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            Logger.debug(TAG, "onSuccess: JSONException:" + e.getMessage() + ", result_" + result);
            handleError(-4, errorPrefix + "(112)");
        }
        // After a parse failure json stays null, so the error reported above is the only outcome,
        // and a null callback stops here too.
        if (json == null || callback == null)
            return;

        // A missing code reads as 0 and is handled as an error, with msg as "" when absent.
        int code = json.optInt("code");
        String msg = json.optString("msg");
        if (code != 200) {
            handleError(code, msg);
        } else {
            JSONObject data = json.optJSONObject("data");
            deliverResult(data);
        }
    }

    @Override
    protected void retry() {
        HttpClient.postJson(params, callback);
    }
}

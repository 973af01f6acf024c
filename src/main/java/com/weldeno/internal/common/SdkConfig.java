/*
 * Holds the floating ball and message push delays, in milliseconds, as shared static fields.
 * requestConfig posts to sdk/pushInit and on success overwrites them from second counts in the
 * reply. The getters replace any value below 1 with the five-minute default, so reads made before
 * a reply arrives, or after a failed request, give 300000 ms.
 */
package com.weldeno.internal.common;

import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.util.Logger;

import org.json.JSONObject;

public class SdkConfig {

    private static final String logTag = "SdkConfig";

    private static final long defaultFlowBallDelay = 5 * 60 * 1000L; // ms
    private static final long defaultMsgPushDelay = 5 * 60 * 1000L; // ms

    static long flowBallDelay;
    static long msgPushDelay;

    public static long getFlowBallDelay() {
        if (flowBallDelay < 1) {
            flowBallDelay = defaultFlowBallDelay;
        }
        Logger.debug(logTag, "getFlowBallDelay", flowBallDelay);
        return flowBallDelay;
    }

    public static long getMsgPushDelay() {
        if (msgPushDelay < 1) {
            msgPushDelay = defaultMsgPushDelay;
        }
        Logger.debug(logTag, "getMsgPushDelay", msgPushDelay);
        return msgPushDelay;
    }

    public static void requestConfig() {
        RequestParams params = new RequestParams();
        params.setPassportPath("sdk/pushInit");
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data != null) {
                    // optLong gives 0 when the field is absent, and 0 keeps the current value; 90
                    // seconds becomes 90000 ms. A negative reply is stored, but the getter later
                    // reads it as the default because it is below 1.
                    long second = data.optLong("flowball_frequent");
                    if (second != 0) {
                        flowBallDelay = second * 1000;
                    }
                    second = data.optLong("reach_frequent");
                    if (second != 0) {
                        msgPushDelay = second * 1000;
                    }
                    Logger.debug(logTag, "flowBallDelay", flowBallDelay, "msgPushDelay", msgPushDelay);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.error(logTag, errorCode, errorMsg);
            }
        });
    }

}

/*
 * Posts SDK lifecycle events ("init", "login", "login_success") to the passport endpoint at most
 * once each per instance. The singleton registers in LifeCycleManager's destroy list; reset clears
 * the flags and drops the instance, so after onDestroy each event can be sent again.
 */
package com.weldeno.internal;

import org.json.JSONObject;

import com.weldeno.net.HttpClient;
import com.weldeno.net.RequestParams;
import com.weldeno.net.ResultCallback;
import com.weldeno.util.Logger;

public class StatManager implements Resettable {
    /**
     * Each flag is set before the request is sent, so a failed post is not retried.
     */
    boolean initReported;
    boolean loginReported;
    boolean loginSuccessReported;

    static StatManager instance;

    public static StatManager getInstance() {
        if (instance == null) {
            instance = new StatManager();
        }
        return instance;
    }

    /**
     * Registration in the constructor puts every new instance, including one built after a reset,
     * in the destroy list.
     */
    private StatManager() {
        LifeCycleManager.getInstance().addDestroyDisposable(this);
    }

    public void reportInit() {
        if (!initReported) {
            initReported = true;
            sendEvent("init");
        }
    }

    public void reportLogin() {
        if (!loginReported) {
            loginReported = true;
            sendEvent("login");
        }
    }

    public void reportLoginSuccess() {
        if (!loginSuccessReported) {
            loginSuccessReported = true;
            sendEvent("login_success");
        }
    }

    /**
     * The result is only logged; errors are not reported to callers.
     */
    private static void sendEvent(String event) {
        Logger.v("Stat", event);
        RequestParams params = new RequestParams();
        params.setPassportPath("sdk/event");
        params.putParam("event", event);
        HttpClient.postJson(params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                Logger.v("Stat post success");
            }

            @Override
            public void onError(int code, String msg) {
                Logger.v("Stat post failed", msg);
            }
        });
    }

    @Override
    public void reset() {
        initReported = false;
        loginReported = false;
        loginSuccessReported = false;
        // Dropping the instance makes the next getInstance build and register a fresh object.
        instance = null;
    }
}

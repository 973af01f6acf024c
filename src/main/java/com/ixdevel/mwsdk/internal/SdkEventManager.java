/*
 * Holds one game listener and one activity callback and relays SDK results to them. Each relay
 * method passes its result on only when a listener is set, otherwise the event is dropped with no
 * queue or retry. CHPlatform reads the activity callback to forward lifecycle events.
 */
package com.ixdevel.mwsdk.internal;

import com.ixdevel.mwsdk.InitResult;
import com.ixdevel.mwsdk.LoginResult;
import com.ixdevel.mwsdk.PayResult;

/**
 * 事件注册器：SDK 的结果都经由这里交给游戏注册的监听
 */
public class SdkEventManager {

    public interface Listener {
        void onInitResult(InitResult result);

        void onLoginResult(LoginResult result);

        void onPayResult(PayResult result);

        void onLogout();
    }

    /**
     * Only one listener is held; each setListener call replaces the previous one, and until the
     * first call every result is dropped.
     */
    private Listener listener;
    /**
     * Starts as an adapter with empty methods, so lifecycle forwarding does nothing until
     * setActivityCallback installs a real one.
     */
    private ActivityCallbackAdapter activityCallback = new ActivityCallbackAdapter();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(ActivityCallbackAdapter activityCallback) {
        this.activityCallback = activityCallback;
    }

    public ActivityCallbackAdapter getActivityCallback() {
        return activityCallback;
    }

    /**
     * Called on whatever thread produced the result; no thread switch happens here.
     */
    public void onInitResult(InitResult result) {
        if (listener != null) {
            listener.onInitResult(result);
        }
    }

    public void onLoginResult(LoginResult result) {
        if (listener != null) {
            listener.onLoginResult(result);
        }
    }

    public void onPayResult(PayResult result) {
        if (listener != null) {
            listener.onPayResult(result);
        }
    }

    public void onLogout() {
        if (listener != null) {
            listener.onLogout();
        }
    }
}

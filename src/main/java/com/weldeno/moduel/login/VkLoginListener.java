package com.weldeno.moduel.login;

/**
 * Receives the outcome of VkLogin. onError2 gets type -1 from the app flow and -2 from the web
 * flow.
 */
public interface VkLoginListener {
    void onTokenReceived(String accessToken, String userID);

    void onLoginCancel();

    void onError2(int type, String msg);
}

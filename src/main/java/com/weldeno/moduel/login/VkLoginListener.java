package com.weldeno.moduel.login;

/**
 * Receives the outcome of VkLogin. onLoginError gets type -1 from the app flow and -2 from the web
 * flow.
 */
public interface VkLoginListener {
    void onTokenReceived(String accessToken, String userID);

    void onLoginCancel();

    void onLoginError(int type, String msg);
}

package com.weldeno.net;

import android.text.TextUtils;

public class ApiUrls {

    public static final String PASSPORT_URL = "https://passport.gameportal.example/";
    public static final String PAY_URL = "https://pay.gameportal.example/";

    /**
     * Code 206, or a message starting with "[206]", means a token error.
     */
    public static boolean isTokenError(int code, String msg) {
        boolean isErrorMsg = !TextUtils.isEmpty(msg) && msg.startsWith("[206]");
        return code == 206 || isErrorMsg;
    }
}

package com.weldeno.net;

import android.text.TextUtils;

public class ApiUrls {

    /**
     * A server address such as "http://host/" in this system property replaces both bases, as
     * address + "passport/" and address + "pay/" (the tests and the start point it at the local
     * stand-ins). Unset, the given addresses stay.
     */
    public static final String SERVER_PROPERTY = "weldeno.server";

    public static final String PASSPORT_URL = base("https://passport.gameportal.example/", "passport/");
    public static final String PAY_URL = base("https://pay.gameportal.example/", "pay/");

    private static String base(String given, String path) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null || server.isEmpty() ? given : server + path;
    }

    /**
     * Code 206, or a message starting with "[206]", means a token error.
     */
    public static boolean isTokenError(int code, String msg) {
        boolean isErrorMsg = !TextUtils.isEmpty(msg) && msg.startsWith("[206]");
        return code == 206 || isErrorMsg;
    }
}

// Stand-in for the LINE SDK's LineLoginResult (com.linecorp.linesdk), reduced to the fields read.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final String userId;
    private final String displayName;
    private final String accessToken;

    LineLoginResult(LineApiResponseCode responseCode, String userId, String displayName, String accessToken) {
        this.responseCode = responseCode;
        this.userId = userId;
        this.displayName = displayName;
        this.accessToken = accessToken;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    /**
     * The LINE SDK exposes these through getLineProfile() and getLineCredential(), not directly.
     */
    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAccessToken() {
        return accessToken;
    }
}

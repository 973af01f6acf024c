// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth). The sign-in screen is
// SignInHubActivity, which signs in with this device's account; its result intent is read here.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new ApiException("12501: sign-in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("idToken"), data.getStringExtra("id"),
                data.getStringExtra("email"), data.getStringExtra("displayName")), null);
    }
}

// Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login), a sign-in
// service that is not rebuilt: login opens FacebookActivity with the account of this device (a user
// id derived from ANDROID_ID and the package, a fresh token valid 60 days); its activity result,
// fed to the CallbackManager, becomes the current AccessToken and the callback's LoginResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra("user_id") == null) {
                    callback.onError(new FacebookException("no login result"));
                } else {
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                            data.getStringExtra("user_id"), System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        long bits = UUID.nameUUIDFromBytes(("facebook" + androidId + activity.getPackageName()).getBytes())
                .getMostSignificantBits();
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putExtra("user_id", String.valueOf(bits & Long.MAX_VALUE))
                .putExtra("access_token", UUID.randomUUID().toString()), REQUEST_CODE);
    }
}

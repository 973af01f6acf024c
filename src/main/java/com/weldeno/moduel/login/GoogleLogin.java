/*
 * Runs Google sign-in through the Play services client and reports an ID token, id, email and
 * display name to a GoogleLoginListener. The client id comes from manifest meta-data at
 * construction and is passed to requestIdToken. startSignIn launches the sign-in intent under
 * request code 1234 and registers this object with LifeCycleManager. handleActivityResult takes
 * only that code, reads the account, signs the client out again and reports success or a coded
 * error.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixdevel.res.RR;
import com.weldeno.util.Logger;
import com.weldeno.internal.ActivityResultHandler;
import com.weldeno.internal.LifeCycleManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Google登录
 */
public class GoogleLogin implements ActivityResultHandler {

    private static final String TAG = "GoogleLogin";

    /**
     * Request code that handleActivityResult uses to pick out its own result.
     */
    private static final int RC_SIGN_IN = 1234;

    private Activity activity;
    private GoogleLoginListener listener;
    private String googleId;

    public GoogleLogin(Activity activity, GoogleLoginListener listener) {
        this.activity = activity;
        this.listener = listener;
        loadGoogleId();
    }

    private void loadGoogleId() {
        try {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Read from manifest meta-data. A missing key leaves googleId null; if the lookup
            // throws, the error is logged and googleId stays null. startSignIn reports either as -1.
            googleId = info.metaData.getString("com.ixdevel.gclient.id");
        } catch (Exception e) {
            Logger.error(e, TAG, "setGoogleId");
        }
    }

    /**
     * A fresh client is built with the same options for each sign-in and sign-out, and it needs
     * googleId to be set.
     */
    private GoogleSignInClient buildSignInClient() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleId)
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(activity, signInOptions);
    }

    public void startSignIn() {
        // A missing id gives code -1 without starting anything; a failure building or launching
        // the intent gives -2.
        if (TextUtils.isEmpty(googleId)) {
            listener.onLoginError(-1, RR.getErrorMessage() + ":Client id null");
        } else {
            try {
                Intent intent = buildSignInClient().getSignInIntent();
                activity.startActivityForResult(intent, RC_SIGN_IN);
                // Registered only after the launch returns, so a launch that throws leaves no
                // handler registered.
                LifeCycleManager.getInstance().addActivityResultListener(this);
            } catch (Exception e) {
                Logger.error(e, TAG, "googleSignIn");
                listener.onLoginError(-2, RR.getFailedMessage());
            }
        }
    }

    public void signOut() {
        // The outcome is only logged; nothing waits for it.
        buildSignInClient().signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Logger.debug(TAG, "GoogleSingOut", task, task.isSuccessful());
            }
        });
    }

    @Override
    public boolean handleActivityResult(Activity activity, Intent data,
                                        int requestCode, int resultCode) {
        boolean handled = false;
        if (requestCode == RC_SIGN_IN) {
            String idToken = null;
            String userid = null;
            String mail = null;
            String displayName = null;
            // getResult throws ApiException when sign-in failed or was cancelled; the catch leaves
            // idToken null, which leads to code -3.
            try {
                Task<GoogleSignInAccount> task =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    idToken = account.getIdToken();
                    userid = account.getId();
                    mail = account.getEmail();
                    displayName = account.getDisplayName();
                    Logger.debug(TAG, "handleSignInResult");
                    // The client is signed out right after the fields are read, so Play services
                    // does not keep this account signed in for the next startSignIn.
                    signOut();
                }
            } catch (Exception e) {
                Logger.error(e, TAG, "task.getResult");
            }
            // An empty token counts as failure even when an account came back; success needs a
            // non-empty ID token.
            if (TextUtils.isEmpty(idToken)) {
                listener.onLoginError(-3, RR.getFailedMessage());
            } else {
                listener.onLoginSuccess(idToken, userid, mail, displayName);
            }
            // True for this request code whatever the outcome, so the result is claimed even on
            // failure.
            handled = true;
        }
        return handled;
    }
}

// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth): the sign-in intent opens
// SignInHubActivity with the account of this device (an id derived from ANDROID_ID and the package).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        long bits = UUID.nameUUIDFromBytes(("google" + androidId + activity.getPackageName()).getBytes())
                .getMostSignificantBits();
        String id = String.valueOf(bits & Long.MAX_VALUE);
        // The idToken is serverClientId, a dot and the id (beginning "null." without
        // requestIdToken), not a signed token as Google issues.
        return new Intent(activity, SignInHubActivity.class)
                .putExtra("id", id)
                .putExtra("idToken", options.serverClientId + "." + id)
                .putExtra("email", "g" + id + "@" + activity.getPackageName())
                .putExtra("displayName", Build.MODEL);
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}

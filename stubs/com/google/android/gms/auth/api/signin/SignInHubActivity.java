// Stand-in for Google Sign-In's account picker screen (play-services-auth): it signs in at once
// with the device account its intent carries and returns it as the activity result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}

// Stand-in for the Facebook SDK's login screen (com.facebook.android:facebook-login): it logs in at
// once with the device account its intent carries and returns it as the activity result.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}

// Stand-in for the LINE SDK's login screen (com.linecorp.linesdk): it logs in at once with the
// device account its intent carries and returns it as the activity result.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.os.Bundle;

public class LineAuthenticationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}

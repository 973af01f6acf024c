/*
 * Shows the splash layout and otherwise waits. It finishes when a returning activity reports
 * result code 1. Back presses are logged and not passed to the superclass, so back does not close
 * the screen. The remaining overrides only log and delegate to BaseActivity.
 */
package com.weldeno.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.weldeno.dialog.BaseActivity;
import com.weldeno.util.Logger;

@Keep
public class SplashActivity extends BaseActivity {
    private final static String TAG = "SplashActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");
        // The layout is looked up by name through BaseActivity rather than by a generated resource
        // ID.
        setContentView(getLayoutId("ch_activity_splash"));
        init();
    }

    private void init() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1 equals Activity.RESULT_FIRST_USER. RESULT_OK (-1) and RESULT_CANCELED (0) leave the
        // splash open. The request code is ignored, so any child returning 1 closes it.
        if (resultCode == 1) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default behaviour of finishing the activity never runs.
        Logger.log(TAG, "onBackPressed");
    }

    @Override
    public void finish() {
        Logger.log(TAG, "finish");
        super.finish();
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "onDestroy: isFinishing_" + isFinishing());
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        Logger.log(TAG, "shouldShowRequestPermissionRationale:" + permission);
        return super.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Needs an Activity context, so no new-task flag is set on the intent.
     */
    public static void start(Activity context) {
        context.startActivity(new Intent(context, SplashActivity.class));
    }

}

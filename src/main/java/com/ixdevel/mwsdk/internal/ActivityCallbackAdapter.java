/*
 * Set of empty lifecycle hooks, one per forwarded activity event. SdkEventManager holds an
 * instance of this class by default, so CHPlatform's forwarded calls do nothing until a subclass
 * overriding the needed hooks is set.
 */
package com.ixdevel.mwsdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 生命周期回调，按需覆写
 */
public class ActivityCallbackAdapter {

    public void onCreate(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}

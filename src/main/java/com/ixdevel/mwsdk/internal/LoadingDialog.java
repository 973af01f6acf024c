package com.ixdevel.mwsdk.internal;

import android.app.Activity;

import com.weldeno.ui.widget.LoadingDialog2;

/**
 * The channel layer's loading dialog is the SDK's one shared spinner.
 */
public class LoadingDialog {

    public static void start(Activity activity) {
        LoadingDialog2.show(activity);
    }

    public static void stop() {
        LoadingDialog2.dismiss();
    }
}

package com.weldeno.api;

import android.content.Context;

import androidx.annotation.Keep;

import tw.com.mycard.sdk.libs.PSDKApplication;

@Keep
public class CHApp extends PSDKApplication {

    @Override
    public void attachBaseContext(Context base) {
        // super runs first so the base context is attached before WeldeNo loads resources through
        // it.
        super.attachBaseContext(base);
        WeldeNo.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WeldeNo.onApplicationCreate(this);
    }
}

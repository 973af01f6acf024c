/*
 * Process-wide holder of the developer config: loadConfig reads the properties asset once, wraps
 * it in SDKParams and builds the ChannelInfo from it, and later readers fetch both through
 * getters. Callers such as HttpClient need loadConfig to have run first, since both getters return
 * null before it.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.content.Context;

import com.ixdevel.mwsdk.ChannelInfo;
import com.ixdevel.mwsdk.internal.SDKParams;
import com.ixdevel.mwsdk.utils.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Holds the developer config and the one ChannelInfo built from it.
 */
public class InternalConfig {
    private static InternalConfig instance;
    private SDKParams sdkParams;
    private ChannelInfo channelInfo;
    /**
     * 1 = prices are in cents, set by CHPlatform.switchRMBModel
     */
    private int centMode;

    public static InternalConfig getInstance() {
        if (instance == null) {
            instance = new InternalConfig();
        }
        return instance;
    }

    /**
     * Reads assets/ch_developer_config.properties once.
     */
    public void loadConfig(Context context) {
        // A second call returns here, so later contexts never reload or replace the config.
        if (sdkParams != null) {
            return;
        }
        Properties properties = new Properties();
        // try-with-resources closes the asset stream even when loading fails.
        try (InputStream in = context.getAssets().open("ch_developer_config.properties")) {
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            LogUtil.debugLog("ch_developer_config.properties: " + e.getMessage());
        }
        sdkParams = new SDKParams(properties);
        // ChannelInfo is built even from empty properties, so channelInfo is set once loadConfig
        // has run.
        channelInfo = ChannelInfo.create(sdkParams);
        LogUtil.debugLog(channelInfo.toString());
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public int getCentMode() {
        return centMode;
    }

    public void setCentMode(int centMode) {
        this.centMode = centMode;
    }
}

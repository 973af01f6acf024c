/*
 * Holds the middleware settings (app id, key, auth URL) and channel SDK settings that the rest of
 * the SDK reads. The only way to build an instance is create, which copies the values out of
 * SDKParams by fixed keys and checks CH_VERSION against the version built into this class. The
 * googleID field is not part of that config. IxdeVelSeaSdk.initSDK fills it later through
 * setGoogleID, from a worker thread, with the advertising ID it looks up.
 */
package com.ixdevel.mwsdk;

import android.text.TextUtils;

import com.ixdevel.mwsdk.internal.SDKParams;

/**
 * 此类型存放了渠道SDK需要的信息
 */
public class ChannelInfo {


    /**
     * Fixed integration version. create rejects a config whose CH_VERSION differs from it, and
     * getVersion and toString report it.
     */
    private String version = "2000004";
    private int appId;//中间键信息
    private String appKey;//中间键信息
    private String authUrl;//中间键信息

    private String sdkVersion;//渠道SDK 核心程序版本号
    private int channelId;
    private String channelName;
    private String channelApplyId;
    private int mod;
    private String batchNumber;
    private int isSea = 0; //是否是海外版
    private String googleID = "";//谷歌广告标识


    /**
     * Private, so instances come only from create.
     */
    private ChannelInfo() {

    }

    public static ChannelInfo create(SDKParams params) {
        ChannelInfo info;
        // A null params gives an instance with only defaults: zero ints, null strings, isSea 0 and
        // an empty googleID.
        if (params == null) {
            info = new ChannelInfo();
        } else {
            info = new ChannelInfo();
            info.appId = params.getInt("CH_APPID");
            info.appKey = params.getString("CH_APPKEY");
            info.authUrl = params.getString("CH_AUTH_URL");

            String lVersion = params.getString("CH_VERSION");
            // The check runs before the channel fields are read, so a mismatch throws a
            // RuntimeException and no instance is returned.
            if (!lVersion.equals(info.version)) {
                throw new RuntimeException(String.format("请检查assets/ch_developer_config.properties 中的 'CH_VERSION' 是否和当前接入版本一致,当前版本为: %s", info.version));
            }
            info.sdkVersion = params.getString("CH_SDK_LOGIC_VERSION_CODE");

            info.channelId = params.getInt("CH_CHANNEL_ID");
            info.channelName = params.getString("CH_CHANNEL_NAME");
            info.channelApplyId = params.getString("CH_CHANNEL_APPLY_ID");
            info.mod = params.getInt("CH_MOD");
            info.batchNumber = params.getString("CH_BATCH_NUMBER");
            info.isSea = params.getInt("IS_SEA");
        }

        return info;
    }


    public String getGoogleID() {
        return googleID;
    }

    public void setGoogleID(String googleID) {
        this.googleID = googleID;
    }

    public int getIsSea() {
        return isSea;
    }

    /**
     * True when authUrl is neither null nor empty. For example, an instance from create(null)
     * returns false.
     */
    public boolean isAutch() {
        return !TextUtils.isEmpty(this.authUrl);
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public int getAppId() {
        return this.appId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getVersion() {
        return version;
    }

    public int getChannelId() {
        return this.channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getMod() {
        return this.mod;
    }

    public String getChannelApplyId() {
        return this.channelApplyId;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    /**
     * googleID is not included in this string.
     */
    @Override
    public String toString() {
        return String.format("中间键信息_appId:%s, appKey:%s, version:%s;  渠道sdk信息_channelName:%s, channelId:%s, sdkVersion:%s, channelApplyId:%s, mod:%s," +
                        "batchNumber:%s,isSea:%s"
                , this.appId, this.appKey, this.version
                , this.channelName, this.channelId, this.sdkVersion
                , this.channelApplyId, this.mod, this.batchNumber, this.isSea
        );
    }


}

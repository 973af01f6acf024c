/*
 * Gathers the host app's SDK setup through a Context: the app id and key from manifest meta-data,
 * a SourceInfo parsed from an asset XML file, and the stored account list from UserStore. Setup
 * failures in the first two are raised as WeldeNoException, so callers deal with one unchecked
 * error type when the app is misconfigured.
 */
package com.weldeno.internal.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.weldeno.api.WeldeNoException;
import com.weldeno.moduel.init.UserStore;
import com.weldeno.util.Logger;
import com.weldeno.util.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 读取 AppID、AppKey
 * <p/>
 * 读取 SourceInfo
 * <p/>
 * 读取 SDK 支持的渠道号
 */
public class SourceInfoLoader {

    private final static String appIdMetaName = "CH_AppID";
    private final static String appKeyMetaName = "CH_AppKey";
    public final static String sourceInfoPath = "IxdeVelSDK/SourceInfo.xml";

    private Context context;

    public SourceInfoLoader(Context context) {
        this.context = context;
    }

    public List<SourceEntry> getAccounts() {
        return UserStore.getUserList(context);
    }

    /**
     * Reads CH_AppID and CH_AppKey from the manifest metadata. Throws WeldeNoException when the
     * package lookup fails, the id is 0 or the key is empty.
     */
    public AppCredentials readAppCredentials() {
        String pkgName = context.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            final ApplicationInfo ai = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // Going through String.valueOf accepts an id declared as a number or as text. A
            // missing id becomes the text null and fails parsing, and missing metaData throws a
            // NullPointerException; both are caught below.
            int appId = Integer.valueOf(String.valueOf(ai.metaData.get(appIdMetaName)));
            Object key = ai.metaData.get(appKeyMetaName);
            // Keeping a real null, rather than the text null, lets the emptiness check below
            // reject a missing key.
            String appKey = key == null ? null : String.valueOf(key);

            if (appId == 0 || TextUtils.isEmpty(appKey)) {
                throw new WeldeNoException("Should configure AndroidManifest meteData <" + appIdMetaName + "> and <" + appKeyMetaName + ">");
            }
            // The key is masked in the log, and only the id is printed.
            Logger.debug("read MeteData," + appIdMetaName + ":" + appId + "," + appKeyMetaName + ":***");
            AppCredentials credentials = new AppCredentials();
            credentials.appId = appId;
            credentials.appKey = appKey;
            return credentials;
        } catch (PackageManager.NameNotFoundException | NumberFormatException | NullPointerException e) {
            // A failed package lookup, an app id that is missing or not a number, and a manifest
            // with no metadata get the same message as missing metadata.
            throw new WeldeNoException("Should configure AndroidManifest meteData <" + appIdMetaName + "> and <" + appKeyMetaName + ">");
        }
    }

    /**
     * assets/IxdeVelSDK/SourceInfo.xml
     */
    public SourceInfo readSourceInfo() {
        InputStream is = null;
        SourceInfo sourceInfo = null;
        try {
            AssetManager am = context.getAssets();
            is = am.open(sourceInfoPath);
            // The parser may yield null; in that case nothing is logged and null is returned to
            // the caller.
            sourceInfo = XmlParser.parseSourceInfo(is);
            if (sourceInfo != null) {
                Logger.debug("read SourceInfo.xml,UserId:" + sourceInfo.userId + ", SourceId:" + sourceInfo.sourceId + ", Version:" + sourceInfo.version);
            }
        } catch (IOException e) {
            // Any read failure, including a missing asset, is rethrown as an unchecked exception.
            throw new WeldeNoException("Should put resource file(IxdeVelSDK/SourceInfo.xml) in asset directory, and check the content!!!");
        } finally {
            // The stream is closed in finally on every path, and a failure to close is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return sourceInfo;
    }

}

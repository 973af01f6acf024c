/*
 * Holds one update descriptor. Only a forceUpdate value of 1 means a forced update, and a null or
 * empty updateUrl counts as having no URL.
 */
package com.weldeno.internal.common;

import android.text.TextUtils;

public class UpdateInfo {
    public  long updateTime ;
    public int updateMode;
    public  String description ;
    public  String updateUrl;
    public  float versionCode;

    public  int forceUpdate  ;  // 是否要强制更新 0 --否 1 --是

    public boolean isForceUpdate() {
        return forceUpdate == 1;
    }

    @Override
    public String toString() {
        // Used for logging; description and updateTime are left out.
        return "updateUrl:" + updateUrl + "_forceUpdate:" + forceUpdate + "_versionCode" + versionCode;
    }

    public  boolean hasUpdateUrl(){
        return !TextUtils.isEmpty(updateUrl);
    }

}

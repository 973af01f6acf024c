/*
 * One callback fired when a permission request finishes; CHPlatform uses it to continue SDK init.
 */
package com.ixdevel.mwsdk.utils;

public interface PermissionCallback {
    void permissionRequestFinish();
}

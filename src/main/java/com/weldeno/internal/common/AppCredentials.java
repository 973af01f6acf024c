/*
 * Plain holder pairing the numeric app id with its key.
 */
package com.weldeno.internal.common;

public class AppCredentials {

    public int appId;
    public String appKey;

}

package com.weldeno.internal.common;

/**
 * Values parsed from assets/IxdeVelSDK/SourceInfo.xml by XmlParser.
 */
public class SourceInfo {

    public int userId;

    public int sourceId;

    public float version;

}

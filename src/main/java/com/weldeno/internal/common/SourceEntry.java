package com.weldeno.internal.common;

/**
 * One entry of the list returned by SourceInfoLoader.getChannels.
 */
public class SourceEntry {

    public int sourceType;

    public int sourceWeight;

    public String sourceIcon;

    public String sourceName;

    public String sourceTag;

    public String sourceUrl;

}

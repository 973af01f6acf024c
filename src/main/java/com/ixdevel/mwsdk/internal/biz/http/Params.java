package com.ixdevel.mwsdk.internal.biz.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A path relative to the channel server base, and its form fields.
 */
public class Params {
    private String url;
    private final Map<String, String> kv = new LinkedHashMap<>();

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setKV(String key, Object value) {
        kv.put(key, value == null ? "" : String.valueOf(value));
    }

    public Map<String, String> getKV() {
        return kv;
    }
}

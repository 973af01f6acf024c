/*
 * Read-only view of the loaded developer properties, giving raw strings or ints parsed with a zero
 * fallback.
 */
package com.ixdevel.mwsdk.internal;

import java.util.Properties;

/**
 * assets/ch_developer_config.properties 中的配置
 */
public class SDKParams {
    private final Properties properties;

    public SDKParams(Properties properties) {
        this.properties = properties;
    }

    public String getString(String key) {
        // Returns null when the key is missing.
        return properties.getProperty(key);
    }

    /**
     * A missing or non-numeric value reads as 0.
     */
    public int getInt(String key) {
        try {
            // Surrounding spaces are trimmed before parsing, so " 12 " gives 12, while a missing
            // key reads as "" and fails into 0.
            return Integer.parseInt(properties.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

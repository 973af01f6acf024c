/*
 * All three methods are the same lookup: RR resolves a string resource's name to its id under type
 * string.
 */
package com.weldeno.res;

import com.ixdevel.res.RR;

/**
 * 按名称取字符串资源 id
 */
public class ResStringUtil {

    public static int get(String name) {
        return RR.get("string", name);
    }

    public static int getId(String name) {
        return RR.get("string", name);
    }

    public static int getStringId(String name) {
        return RR.get("string", name);
    }
}

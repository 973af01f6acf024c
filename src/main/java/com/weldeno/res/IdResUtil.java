/*
 * Single-method twin of IdRes.getId, resolving view ids through RR.
 */
package com.weldeno.res;

import com.ixdevel.res.RR;

/**
 * 按名称取控件 id
 */
public class IdResUtil {

    public static int getId(String name) {
        return RR.get("id", name);
    }
}

/*
 * Single-method twin of LayoutRes.getLayout, resolving layout ids through RR.
 */
package com.weldeno.res;

import com.ixdevel.res.RR;

/**
 * 按名称取布局 id
 */
public class LayoutResUtil {

    public static int getId(String name) {
        return RR.get("layout", name);
    }
}

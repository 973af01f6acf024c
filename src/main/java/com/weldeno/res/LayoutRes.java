/*
 * Both methods return the same layout resource id, looked up through RR by name.
 */
package com.weldeno.res;

import com.ixdevel.res.RR;

/**
 * 按名称取布局 id
 */
public class LayoutRes {

    public static int get(String name) {
        return RR.get("layout", name);
    }

    public static int getLayout(String name) {
        return RR.get("layout", name);
    }
}

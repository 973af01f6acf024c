/*
 * Both methods return the same drawable resource id for a name, looked up through RR.
 */
package com.weldeno.res;

import com.ixdevel.res.RR;

/**
 * 按名称取图片资源 id
 */
public class DrawableRes {

    public static int get(String name) {
        return RR.get("drawable", name);
    }

    public static int getDrawable(String name) {
        return RR.get("drawable", name);
    }
}

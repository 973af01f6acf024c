/*
 * Holds the first non-null Context ever set and hands it out, falling back to the current activity
 * from LifeCycleManager while none is set.
 */
package com.weldeno.context;

import android.content.Context;

import com.weldeno.internal.LifeCycleManager;

public class AppContext {
    
    private static Context context;
    
    public static Context getContext() {
        if (context != null) {
            return context;
        } else {
            return LifeCycleManager.getInstance().getActivity();
        }
    }
    
    public static void setContext(Context con) {
        //只接受第一次
        if (con != null && context == null) {
            context = con;
        }
    }
}

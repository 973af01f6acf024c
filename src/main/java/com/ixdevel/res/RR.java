/*
 * Resolves resource ids by type and name against the app's own package. It also caches three
 * message strings, each with a fixed English fallback. init stores the first context it receives
 * and loads the messages through get; before init, lookups use LifeCycleManager's current activity
 * instead.
 */
package com.ixdevel.res;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.weldeno.internal.LifeCycleManager;

@Keep
public class RR {
    /**
     * Set at most once by init. If init never ran, getAppContext fills it from LifeCycleManager.
     */
    private static Context appContext;
    private static String errorMessage;//异常提示
    private static String failedMessage;//失败提示
    private static String networkErrorMessage;//网络异常

    public static void init(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        // The strings are reloaded on every init call, even after appContext is set. A missing
        // name gives id 0, and getString(0) throws Resources.NotFoundException.
        errorMessage = context.getString(get("string", "ch_error"));
        failedMessage = context.getString(get("string", "ch_failed"));
        networkErrorMessage = context.getString(get("string", "ch_network_error"));
    }

    private static Context getAppContext() {
        if (appContext == null) appContext = LifeCycleManager.getInstance().getActivity();
        return appContext;
    }

    @Keep
    public static int get(final String type, final String name) {
        // getIdentifier returns 0 when no resource of that type and name exists in the package;
        // for example, get("string", "ch_error") finds the string named ch_error.
        return getAppContext().getResources().getIdentifier(name, type, getAppContext().getPackageName());
    }
    //获取异常提示消息
    public static String getErrorMessage(){
        // A null or empty value, for instance when init never ran, is replaced by "Error" and
        // cached. The other two getters follow the same pattern with their own defaults.
        if(TextUtils.isEmpty(errorMessage)){
            errorMessage="Error";
        }
        return errorMessage;
    }
    //获取失败提示消息
    public static String getFailedMessage(){
        if(TextUtils.isEmpty(failedMessage)){
            failedMessage="Failed";
        }
        return failedMessage;
    }

    //获取网络异常提示消息
    public static String getNetworkErrorMessage(){
        if(TextUtils.isEmpty(networkErrorMessage)){
            networkErrorMessage="Network error";
        }
        return networkErrorMessage;
    }

}

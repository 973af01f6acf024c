/*
 * Shows a short toast from either a string resource name or literal text, resolving the name first
 * and then passing the toast to LoadingDialog2.runOnMain; the other public methods all end in
 * show.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdevel.res.RR;

/**
 * Toasts. A string resource's name shows that string; any other text shows as it is.
 */
public class ToastUtil {

    public static void show(final Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Only a run of letters, digits and underscores is looked up, so "net_error" shows its
        // resource if one exists while "Net error!" shows as typed; an unknown name gives id 0 and
        // also shows as typed.
        int id = !text.matches("\\w+") ? 0 : context.getResources().getIdentifier(text, "string", context.getPackageName());
        final String msg = id != 0 ? context.getString(id) : text;
        LoadingDialog2.runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showRes(Context context, String key) {
        show(context, key);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showSuccess(Context context, String text) {
        show(context, text);
    }

    public static void showError(Context context, String msg) {
        show(context, TextUtils.isEmpty(msg) ? RR.getErrorMessage() : msg);
    }
}

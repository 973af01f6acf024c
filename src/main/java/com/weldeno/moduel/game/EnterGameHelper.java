/*
 * Entry points for entering the game and reporting the role level. enterGame optionally shows
 * LoadingDialog2 and posts the enter-game request. EnterGameListener then calls showEnterGameError
 * on failure. That dialog's retry button calls enterGame again with loading shown, and its cancel
 * button exits the process.
 */
package com.weldeno.moduel.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.UpdateRoleCallBack;
import com.weldeno.res.ResStringUtil;
import com.weldeno.ui.widget.LoadingDialog2;

public class EnterGameHelper {

    public static void enterGame(Activity activity, EnterGameCallBack callBack, boolean showLoading) {
        if (showLoading) {
            LoadingDialog2.show(activity);
        }
        GameRequest.requestEnterGame(new EnterGameListener(showLoading, callBack, activity));
    }

    static void showEnterGameError(Activity activity, EnterGameCallBack callBack, int code, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        // Not cancelable, so the user must pick retry or cancel.
        builder.setCancelable(false);
        builder.setTitle(activity.getString(ResStringUtil.getStringId("ch_tip")));
        // Only msg is shown after the localized error text; code is not displayed.
        String error = activity.getString(ResStringUtil.getStringId("ch_enter_game_error")) + ":" + msg;
        builder.setMessage(error);
        // Null listeners here. getButton returns the buttons only after show(), so the real
        // handlers are attached afterwards. Setting a View listener replaces the dialog's own
        // click handling, so each handler dismisses the dialog itself.
        builder.setPositiveButton(activity.getString(ResStringUtil.getStringId("ch_retry")), null);
        builder.setNegativeButton(activity.getString(ResStringUtil.getStringId("ch_cancel")), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RetryClickListener(alertDialog, activity, callBack));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ExitClickListener(alertDialog, callBack));
    }

    public static void updateRole(UpdateRoleCallBack callBack) {
        GameRequest.requestRoleLevel(new UpdateRoleListener(callBack));
    }
}

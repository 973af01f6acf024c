/*
 * Click listener for the reset dialog's service link. It opens the URL from the login channel in
 * the web activity.
 */
package com.weldeno.moduel.account;

import android.view.View;

import com.weldeno.ui.act.WebActivity;
import com.weldeno.utils.SafeClickListener;

class ServiceLinkListener extends SafeClickListener {
    final ForgetPasswordDialog dialog;
    final String url;

    ServiceLinkListener(ForgetPasswordDialog dialog, String url) {
        this.dialog = dialog;
        // The URL is captured when the listener is built in onShown, so later changes to the
        // channel's URL do not reach this listener.
        this.url = url;
    }

    @Override
    public void onSafeClick(View v) {
        WebActivity.start(dialog.activity, url);
    }
}

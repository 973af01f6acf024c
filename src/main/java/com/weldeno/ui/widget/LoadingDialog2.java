/*
 * Static holder for one full-screen, non-cancelable progress dialog. show and dismiss run their
 * work on the main thread, where close first removes any current dialog, so the static field only
 * changes on that thread.
 */
package com.weldeno.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * One modal spinner shared by every server call; show() replaces the one already open.
 */
public class LoadingDialog2 {
    private static Dialog dialog;

    public static void show(final Activity activity) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                close();
                // A missing or finishing activity gets no new dialog, though the old one was still
                // closed.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(new ProgressBar(activity));
                // Not cancelable, so the back key cannot remove it; only dismiss or hide does.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    public static void hide() {
        dismiss();
    }

    public static void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    private static void close() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                // the activity is already gone
            }
            dialog = null;
        }
    }

    static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            // From another thread the work is queued, so it runs after the caller returns.
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}

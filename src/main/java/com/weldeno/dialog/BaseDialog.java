/*
 * Base for full-screen translucent dialogs whose subclasses supply a layout through getLayoutId.
 * onCreate inflates that layout, applies the back and outside-touch flags and hooks dismissal to
 * onDismissed. show adjusts window flags, width and dimming once the window exists, then calls
 * onShown. Views, layouts and strings are looked up by name through the res helpers.
 */
package com.weldeno.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.weldeno.res.IdResUtil;
import com.weldeno.res.LayoutResUtil;
import com.weldeno.res.ResStringUtil;
import com.weldeno.util.DensityUtil;

public abstract class BaseDialog
        extends AlertDialog {
    protected static final int MIN_WIDTH = 320;
    protected static final int MAX_WIDTH = 480;
    protected static final int DEFAULT_MARGIN = 16;
    public Activity activity;
    boolean dismissOnBack;
    private boolean dismissOnTouchOutside;
    /**
     * Width in pixels as converted by setWidth; 0 leaves the window at WRAP_CONTENT.
     */
    protected int width;

    public BaseDialog(final Activity context) {
        // Theme_Translucent keeps the window background transparent so only the inflated layout is
        // visible.
        super(context, android.R.style.Theme_Translucent);
        this.activity = context;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.getLayoutId());
        // Both flags are read here, and onCreate runs on the first show, so the setters must be
        // called before then to take effect.
        this.setCanceledOnTouchOutside(this.dismissOnTouchOutside);
        this.setCancelable(this.dismissOnBack);
        this.setOnKeyListener(new BackKeyListener(this));
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissed();
            }
        });
    }

    protected void onDismissed() {
    }

    @Override
    public void show() {
        // Window changes come after super.show because the first show runs onCreate and sets the
        // content. Clearing FLAG_ALT_FOCUSABLE_IM lets text fields in the dialog bring up the soft
        // keyboard.
        super.show();
        final Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        final WindowManager.LayoutParams attributes = window.getAttributes();
        if (this.width != 0) {
            attributes.width = this.width;
        }
        // Darkens the content behind the dialog by 30 percent; this relies on FLAG_DIM_BEHIND
        // being added above.
        attributes.dimAmount = 0.3f;
        window.setAttributes(attributes);
        this.onShown();
    }

    public void setWidth(final int width) {
        // Takes a dp value and stores pixels; the result is applied at the next show.
        this.width = DensityUtil.dip2px(this.activity, width);
    }

    public void setDismissOnBack(final boolean flag) {
        this.dismissOnBack = flag;
    }

    public void setDismissOnTouchOutside(final boolean flag) {
        this.dismissOnTouchOutside = flag;
    }

    public boolean isDismissOnBack() {
        return this.dismissOnBack;
    }

    public abstract int getLayoutId();

    public Activity getActivity() {
        return this.activity;
    }

    protected void closeDialog() {
        // The Back-key listener closes through here, so subclasses overriding it also change what
        // Back does.
        this.dismiss();
    }

    protected void onShown() {
    }

    protected <T extends View> T findView(final String viewIdName) {
        return this.findViewById(IdResUtil.getId(viewIdName));
    }

    protected int getResId(final String layoutName) {
        return LayoutResUtil.getId(layoutName);
    }

    public String getText(final String key) {
        return this.activity.getString(ResStringUtil.getId(key));
    }


}

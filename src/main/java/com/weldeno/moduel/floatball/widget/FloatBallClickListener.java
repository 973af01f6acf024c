package com.weldeno.moduel.floatball.widget;

import android.view.View;

/**
 * Click listener of the float ball; a drag is not a click.
 */
public abstract class FloatBallClickListener implements View.OnClickListener {

    public abstract void onViewClick(View v);

    @Override
    public final void onClick(View v) {
        onViewClick(v);
    }
}

package com.weldeno.moduel.floatball.widget;

import android.app.Activity;

/**
 * What shows and removes a float ball.
 */
public interface FloatBallCallback {
    void show(Activity activity);

    void dismiss();

    void setClickListener(FloatBallClickListener listener);
}

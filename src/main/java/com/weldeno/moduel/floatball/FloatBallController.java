/*
 * Shows a floating ball view as its own window over an activity and moves that window as the ball
 * is dragged. show builds the widget, routes its position callback into updatePosition, and adds
 * it to the window manager at the widget's saved coordinates. dismiss removes it and stores the
 * last coordinates through ErrorReportThrottle. floatBallView, windowManager and layoutParams are
 * shared state, and a non-null floatBallView is what marks the ball as showing. setClickListener
 * must be called before show, because the listener reaches the widget only when it is created.
 */
package com.weldeno.moduel.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.weldeno.util.Logger;
import com.weldeno.internal.common.ErrorReportThrottle;
import com.weldeno.moduel.floatball.widget.FloatBallCallback;
import com.weldeno.moduel.floatball.widget.FloatBallPositionListener;
import com.weldeno.moduel.floatball.widget.FloatBallClickListener;
import com.weldeno.moduel.floatball.widget.FloatBallWidget;

public class FloatBallController implements FloatBallCallback {
    private static final String TAG = "FloatBall";
    FloatBallWidget floatBallView;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    FloatBallClickListener clickListener;

    public FloatBallController(){
    }

    @Override
    public void show(Activity activity) {
        // A second show while the ball exists does nothing, so a controller adds one window until
        // dismiss clears it.
        if (isShowing()) {
            Logger.info(TAG, "isShowing");
            return;
        }
        createFloatBall(activity);
        addToWindow(activity);
    }

    public boolean isShowing() {
        // Showing is tracked by the widget reference, not by the window: if addView failed,
        // floatBallView stays set and this still returns true.
        return floatBallView != null;
    }

    private void createFloatBall(Context context) {
        floatBallView = new FloatBallWidget(context);
        floatBallView.init();
        // Drag moves reported by the widget go to updatePosition, which moves the whole window
        // rather than the view inside it.
        floatBallView.setPositionListener(new FloatBallPositionListener() {
            @Override
            public void onPositionChanged(int left, int top) {
                updatePosition(left, top);
            }
        });
        floatBallView.setOnClickListener(clickListener);
    }

    private void addToWindow(Context context) {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        layoutParams.format = PixelFormat.RGBA_8888;
        // The ball never takes key focus, and being not touch-modal it lets touches outside its
        // bounds reach the activity below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner, the same frame used
        // by the saved position and by updatePosition.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = floatBallView.getSavedX();
        layoutParams.y = floatBallView.getSavedY();
        // A failure to add the view is only logged, and onAttached runs only after addView
        // succeeds.
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(floatBallView, layoutParams);
            floatBallView.onAttached();
        } catch (Exception e) {
            Logger.error(e, TAG, "addView");
        }
    }


    // KEEP leaves the corresponding coordinate unchanged
    final void updatePosition(int x, int y) {
        // Example: (KEEP, 300) keeps the current x and moves the window to y 300. If layoutParams
        // or windowManager is null, the exception is caught and logged.
        try {
            if (x != FloatBallWidget.KEEP) {
                layoutParams.x = x;
            }
            if (y != FloatBallWidget.KEEP) {
                layoutParams.y = y;
            }
            windowManager.updateViewLayout(floatBallView, layoutParams);
        } catch (Exception e) {
            Logger.error(e, TAG, "updateViewLayout");
        }
    }

    private void removeFromWindow() {
        try {
            windowManager.removeView(floatBallView);
            Logger.debug(TAG, "removeView: floatBallLayout x y", layoutParams.x, layoutParams.y);
            // The final x and y are saved only when removeView succeeds; a failed removal skips
            // the save.
            ErrorReportThrottle.saveFloatBallPosition(floatBallView.getContext(), layoutParams.x, layoutParams.y);
        } catch (Exception e) {
            Logger.error(e, TAG, "removeView");
        }
    }

    @Override
    public void dismiss() {
        boolean isShown = isShowing();
        Logger.debug(TAG, "dismiss", isShown);
        if (isShown) {
            removeFromWindow();
        }
        // References are cleared even when nothing was shown, so isShowing turns false and a later
        // show builds a fresh ball.
        floatBallView = null;
        windowManager = null;
    }

    @Override
    public void setClickListener(FloatBallClickListener listener) {
        clickListener = listener;
    }
}

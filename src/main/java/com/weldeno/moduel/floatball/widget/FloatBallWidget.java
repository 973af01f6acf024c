/*
 * Float ball drawn in its own window. A touch down records the start point and the window's
 * position, moves past the touch slop switch to dragging and report new window positions through
 * the listener, and lifting ends with either a click or a snap to the nearer screen edge. The
 * listener owns the window, so this view only reports where it should go. init must run before
 * touches arrive, since it sets the image and the slop.
 */
package com.weldeno.moduel.floatball.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.weldeno.internal.common.ErrorReportThrottle;

/**
 * A small ball in its own window. Dragging moves the window through the position listener and
 * lets go at the nearer side of the screen; a tap is a click.
 */
public class FloatBallWidget extends ImageView {
    /**
     * Passed as y when snapping, so the listener moves only the horizontal position.
     */
    public static final int KEEP = 999999;
    private FloatBallPositionListener positionListener;
    /**
     * Zero until init runs, so without init any movement counts as a drag.
     */
    private int touchSlop;
    private float downX, downY;
    private int startX, startY;
    private boolean dragged;

    public FloatBallWidget(Context context) {
        super(context);
    }

    public void init() {
        setImageResource(getResources().getIdentifier("ch_float_ball", "drawable", getContext().getPackageName()));
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setPositionListener(FloatBallPositionListener listener) {
        positionListener = listener;
    }

    /**
     * Saved coordinates are read through ErrorReportThrottle, not kept in this view.
     */
    public int getSavedX() {
        return ErrorReportThrottle.getFloatBallX(getContext());
    }

    public int getSavedY() {
        return ErrorReportThrottle.getFloatBallY(getContext());
    }

    /**
     * A place saved on a wider screen (e.g. before a rotation) is brought back onto this one.
     */
    public void onAttached() {
        // Largest positions that keep the whole image on screen: on a 1080x1920 screen with a
        // 120-pixel image, maxX is 960 and maxY is 1800.
        int maxX = getResources().getDisplayMetrics().widthPixels - getDrawable().getIntrinsicWidth();
        int maxY = getResources().getDisplayMetrics().heightPixels - getDrawable().getIntrinsicHeight();
        int x = getSavedX(), y = getSavedY();
        // Only an out-of-range place triggers a move; both axes are then clamped into 0..max, so
        // saved (1500, 300) becomes (960, 300).
        if (positionListener != null && (x > maxX || y > maxY)) {
            positionListener.onPositionChanged(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // The cast needs WindowManager.LayoutParams, so the view must be added straight to
                // a window.
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
                startX = lp.x;
                startY = lp.y;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX), dy = (int) (event.getRawY() - downY);
                // Once set, dragged stays true until the next touch down, so coming back near the
                // start does not turn the gesture into a click.
                dragged |= Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                if (dragged && positionListener != null) {
                    // The new y is kept at 0 or more so the ball cannot go above the top; x is not
                    // clamped while dragging.
                    positionListener.onPositionChanged(startX + dx, Math.max(0, startY + dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed the slop counts as a tap and fires the click
                // listener.
                if (!dragged) {
                    performClick();
                } else if (positionListener != null) {
                    int screen = getResources().getDisplayMetrics().widthPixels;
                    // Snaps by the finger's release point: on a 1080-pixel screen a raw x of 400
                    // is below 540 and snaps to 0, while 700 snaps to 1080 minus the view width.
                    positionListener.onPositionChanged(event.getRawX() < screen / 2f ? 0 : screen - getWidth(), KEEP);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

package com.weldeno.moduel.floatball.widget;

/**
 * Receives the ball's new window position while it is dragged; 999999 leaves that axis as it is.
 */
public interface FloatBallPositionListener {
    void onPositionChanged(int x, int y);
}

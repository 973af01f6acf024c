/*
 * Callback that ShakeDetector invokes when it recognizes a completed roll gesture.
 */
package com.weldeno.moduel.floatball;

public interface OnShakeListener {
    void onShake();
}

/*
 * Keeps one lazily created helper that decides when the floating ball appears and what tapping it
 * does. The ball is shown either directly through showFloatBall or after a ShakeDetector given to
 * setShakeDetector reports a gesture. Each gesture stops and drops that detector. A tap on the
 * ball opens an AccountInfoDialog on the current activity after a short delay. The helper
 * registers itself with LifeCycleManager, and reset stops the detector, removes the ball and drops
 * the singleton.
 */
package com.weldeno.moduel.floatball;

import android.app.Activity;
import android.view.View;

import com.weldeno.util.Logger;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.internal.Resettable;
import com.weldeno.internal.ThreadUtil;
import com.weldeno.moduel.floatball.widget.FloatBallClickListener;
import com.weldeno.moduel.info.AccountInfoDialog;

public class FloatBallHelper implements Resettable {
    private static final String TAG = "FloatBallHelper";
    private static FloatBallHelper instance;
    private FloatBallController floatBall;
    private ShakeDetector shakeDetector;

    private FloatBallHelper(){
        LifeCycleManager.getInstance().addDisposable(this);
    }

    public static FloatBallHelper getInstance() {
        if (instance == null) {
            instance = new FloatBallHelper();
        }
        return instance;
    }

    public void showFloatBall(Activity activity) {
        // The helper's own floatBall reference guards against a second ball, and it is cleared
        // only by dismissFloatBall.
        if (floatBall != null) {
            Logger.info(TAG, "isShown");
            return;
        }
        floatBall = new FloatBallController();
        floatBall.setClickListener(new FloatBallClickListener() {
            @Override
            public void onViewClick(View v) {
                // The dialog opens 200 ms after the tap, on whatever activity LifeCycleManager
                // reports at that moment, and is skipped if that activity is null or finishing.
                ThreadUtil.postDelayed(new Runnable() {
                    public void run() {
                        showAccountInfo();
                    }
                }, 200L);
            }
        });
        floatBall.show(activity);
    }

    final void showAccountInfo() {
        Activity activity = LifeCycleManager.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            AccountInfoDialog dialog = new AccountInfoDialog(activity);
            dialog.show();
        }
    }

    public void dismissFloatBall() {
        if (floatBall != null) {
            floatBall.dismiss();
        }
        floatBall = null;
    }

    public void setShakeDetector(ShakeDetector detector) {
        // The old detector is stopped before it is replaced, so it no longer listens to sensors.
        if (shakeDetector != null) {
            shakeDetector.stop();
        }
        shakeDetector = detector;
        // detector must not be null, since setListener is called on it without a check.
        shakeDetector.setListener(new OnShakeListener() {
            @Override
            public void onShake() {
                FloatBallHelper.this.onShake();
            }
        });
    }

    final void onShake() {
        // The detector is stopped and dropped before the ball is shown, so one gesture leads to
        // one showFloatBall call.
        if (shakeDetector != null) {
            shakeDetector.stop();
        }
        shakeDetector = null;
        Activity activity = LifeCycleManager.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            showFloatBall(activity);
        }
    }

    @Override
    public void reset() {
        if (shakeDetector != null) {
            shakeDetector.stop();
        }
        dismissFloatBall();
        // Clearing instance makes the next getInstance build a new helper, which registers itself
        // with LifeCycleManager again.
        instance = null;
    }
}

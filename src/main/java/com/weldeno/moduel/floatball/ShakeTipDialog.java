/*
 * Full-screen dialog that explains a gesture and holds a ShakeDetector passed in by the caller.
 * Cancel dismisses it, stops the detector and shows the floating ball at once. OK dismisses it and
 * hands the detector to FloatBallHelper, so the ball appears only after the gesture is detected.
 * Once the window first gains focus, a runnable switches the hint image every 800 ms until
 * dismissal sets closed. On dismissal the checkbox state is saved in preferences under a key
 * ending with the current user id.
 */
package com.weldeno.moduel.floatball;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.weldeno.dialog.BaseDialog;
import com.weldeno.res.DrawableRes;
import com.weldeno.res.IdRes;
import com.weldeno.res.LayoutRes;
import com.weldeno.util.PreferenceUtil;
import com.weldeno.internal.LifeCycleManager;
import com.weldeno.internal.SessionManager;

public class ShakeTipDialog extends BaseDialog {
    /**
     * Toggled by tapping the checkbox row; it starts false and is the value onDismissed saves.
     */
    boolean checked = false;
    View checkBoxLayout;
    View checkBox;
    ImageView shakeImage;
    View cancelButton;
    View okButton;
    ShakeDetector shakeDetector;
    boolean closed;
    /**
     * Which of the two hint frames is showing; the animation flips it on each run.
     */
    boolean imageUp;

    public ShakeTipDialog(Activity activity, ShakeDetector detector) {
        super(activity);
        shakeDetector = detector;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // FLAG_FULLSCREEN is cleared and then added, so it ends up set. The window matches its
        // parent in both directions.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        window.setAttributes(window.getAttributes());
        onShown();
    }

    @Override
    protected void onShown() {
        super.onShown();
        // Views are looked up by resource name at runtime through IdRes.
        checkBoxLayout = findViewById(IdRes.getId("ch_cbx_layout"));
        checkBox = findViewById(IdRes.getId("ch_cbx"));
        shakeImage = findViewById(IdRes.getId("ch_view_img"));
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawable is set before checked flips: when checked is true, the row shows
                // ch_check_n and checked becomes false.
                if (checked) {
                    checkBox.setBackgroundResource(DrawableRes.getDrawable("ch_check_n"));
                } else {
                    checkBox.setBackgroundResource(DrawableRes.getDrawable("ch_check_p"));
                }
                checked = !checked;
            }
        });
        cancelButton = findViewById(IdRes.getId("ch_dialog_auth_cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stops detection and shows the ball at once, but only if the current
                // activity is neither null nor finishing.
                dismiss();
                shakeDetector.stop();
                Activity activity = LifeCycleManager.getInstance().getActivity();
                if (activity != null && !activity.isFinishing()) {
                    FloatBallHelper.getInstance().showFloatBall(activity);
                }
            }
        });
        okButton = findViewById(IdRes.getId("ch_dialog_auth_ok"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // OK leaves the detector untouched and gives it to FloatBallHelper, which shows
                // the ball when the detector reports a gesture.
                FloatBallHelper.getInstance().setShakeDetector(shakeDetector);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // animationStarted ensures that later focus gains do not start a second animation loop.
        if (hasFocus && !animationStarted) {
            animationStarted = true;
            scheduleAnimation();
        }
    }

    boolean animationStarted;

    final void scheduleAnimation() {
        // Each run posts the next one, so the image switches between up and down every 800 ms.
        shakeImage.postDelayed(animationTask, 800);
    }

    Runnable animationTask = new Runnable() {
        @Override
        public void run() {
            // The loop keeps rescheduling itself until closed is set in onDismissed.
            if (!closed) {
                if (!imageUp) {
                    imageUp = true;
                    shakeImage.setImageResource(DrawableRes.getDrawable("ch_dialog_shake_up"));
                } else {
                    imageUp = false;
                    shakeImage.setImageResource(DrawableRes.getDrawable("ch_dialog_shake_down"));
                }
                scheduleAnimation();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return LayoutRes.getLayout("ch_dialog_shake_tip");
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // The animation's next run sees closed and does not reschedule.
        closed = true;
        // The key is suffixed with the session's user id, so each user has a separate stored flag.
        PreferenceUtil.putBoolean(getContext(), "ch_shake_tip_ignore" + SessionManager.getInstance().getUserId(), checked);
    }
}

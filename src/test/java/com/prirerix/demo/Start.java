package com.prirerix.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test (surefire's default patterns leave it out): the stand-in servers start on
 * this machine, then CHApp and MainActivity under Robolectric. It prints what the screen shows,
 * then presses the texts given in -Dpress (comma-separated) in order, printing the screen after
 * each; "hint=text" types the text into the field with that hint ("hint=@code:ADDRESS": the code
 * the stand-in passport server last mailed there), and "#Class" presses a clickable view of that
 * class, as a view that shows no text is printed. README.md names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private final List<Activity> activities = new ArrayList<>();
    private int toasts;

    @Test
    public void start() throws Exception {
        standin.StandIns.start();
        ShadowLog.stream = System.out;
        activities.add(Robolectric.buildActivity(MainActivity.class).setup().get());
        settle();
        print();
        for (String text : System.getProperty("press", "").split(",")) {
            if (text.trim().isEmpty()) continue;
            System.out.println("\n>>> press \"" + text.trim() + "\"");
            String[] typed = text.trim().split("=", 2);
            View target = null;
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0 && target == null; i--) {
                target = find(roots.get(i), typed[0]);
            }
            if (target == null) {
                System.out.println("(nothing shows \"" + typed[0] + "\")");
            } else if (typed.length == 2 && target instanceof EditText) {
                ((EditText) target).setText(typed[1].startsWith("@code:")
                        ? standin.StandIns.passport.lastCode(typed[1].substring(6)) : typed[1]);
            } else {
                while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
                target.performClick();
                settle();
            }
            print();
        }
    }

    /**
     * Lets the main thread and the stand-in servers answer, and runs the activities that were
     * started, as the device would: one that finishes hands its result back to its starter. The
     * main looper's clock moves by the time each pass sleeps, so delayed posts run.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Activity starter : new ArrayList<>(activities)) {
                ShadowActivity.IntentForResult started = shadowOf(starter).getNextStartedActivityForResult();
                if (started == null) continue;
                shadowOf(starter).getNextStartedActivity();
                System.out.println("[started] " + started.intent);
                if (started.intent.getComponent() == null) continue;
                Activity next = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), started.intent).setup().get();
                if (next.isFinishing()) {
                    shadowOf(starter).receiveResult(started.intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
                } else {
                    activities.add(next);
                }
            }
            activities.removeIf(Activity::isFinishing);
            Thread.sleep(100);
        }
    }

    private static List<View> roots() {
        List<View> shown = new ArrayList<>();
        for (View v : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            if (v.isShown()) shown.add(v);
        }
        return shown;
    }

    private void print() {
        System.out.println("===== screen =====");
        for (View root : roots()) {
            System.out.println("[window " + root.getContext().getClass().getSimpleName() + "]");
            print(root);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("==================");
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof EditText) {
            System.out.println("  <" + ((EditText) view).getText() + "|" + ((EditText) view).getHint() + ">");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            System.out.println(view.isClickable() ? "  [" + text + "]" : "  " + text);
        } else if (view.hasOnClickListeners() && view.getId() != View.NO_ID) {
            System.out.println("  (" + view.getResources().getResourceEntryName(view.getId()) + ")");
        } else if (view.hasOnClickListeners()) {
            System.out.println("  (#" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || view instanceof EditText && text.equals(String.valueOf(((EditText) view).getHint())))
                || view.getId() != View.NO_ID && view.getId() > 0x7f000000
                && text.equals(view.getResources().getResourceEntryName(view.getId()))
                || view.hasOnClickListeners() && text.equals("#" + view.getClass().getSimpleName())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

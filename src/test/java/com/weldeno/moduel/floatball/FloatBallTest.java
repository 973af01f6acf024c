/*
 * Tests hiding the float ball from the account centre and bringing it back with a shake, and also
 * the ShakeDetector on its own, using fake accelerometer and magnetic sensors under Robolectric.
 * addSensors registers both sensors on the shadow SensorManager, and each test calls it before
 * anything listens. shake and tilt then deliver events to whatever listeners that manager holds.
 * Each accelerometer reading follows a 100 ms pause and is followed by idling the main looper.
 */
package com.weldeno.moduel.floatball;

import static com.weldeno.GuestSession.ball;
import static com.weldeno.GuestSession.click;
import static com.weldeno.GuestSession.idle;
import static com.weldeno.GuestSession.openAccountCentre;
import static com.weldeno.GuestSession.shown;
import static com.weldeno.GuestSession.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.weldeno.GuestSession;
import com.weldeno.moduel.account.BoundHintDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    /**
     * Set by addSensors and used by shake and tilt to send events.
     */
    private SensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetic;

    @Test
    public void hideBallShowsShakeTipAndAShakeBringsItBack() throws Exception {
        Activity game = GuestSession.login();
        // The bind hint shown after guest login is closed first.
        click(waitForDialog(BoundHintDialog.class), "ch_btn_1");
        addSensors(game);

        // Hiding from the account centre removes the ball and shows a tip about shaking.
        click(openAccountCentre(game), "ch_layout_hide");
        assertNull(ball(game));
        ShakeTipDialog tip = waitForDialog(ShakeTipDialog.class);
        // ch_cbx_layout ticks the tip's box before ch_dialog_auth_ok confirms it.
        click(tip, "ch_cbx_layout");
        click(tip, "ch_dialog_auth_ok");
        assertNull(ball(game));

        // The roll brings the ball back.
        shake();
        assertNotNull(ball(game));

        // "don't show again" was kept: hiding again needs no tip, and the next shake still works
        click(openAccountCentre(game), "ch_layout_hide");
        assertNull(shown(ShakeTipDialog.class));
        assertNull(ball(game));
        shake();
        assertNotNull(ball(game));
    }

    @Test
    public void aRollFiresOnceWhileThePhoneIsHeldBack() throws Exception {
        addSensors(RuntimeEnvironment.getApplication());
        ShakeDetector detector = new ShakeDetector(RuntimeEnvironment.getApplication());
        assertTrue(detector.start());
        final int[] shakes = new int[1];
        detector.setListener(() -> shakes[0]++);
        // After one roll, two more readings at rest (gravity on z only) add no count, so the
        // listener has fired exactly once.
        shake();
        tilt(0, 0, 9.8f);
        tilt(0, 0, 9.8f);
        assertEquals(1, shakes[0]);
    }

    private void addSensors(Context context) {
        sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetic);
    }

    /** Rolls the phone over by about 95 degrees and back. */
    private void shake() throws InterruptedException {
        // One magnetic reading is sent before the tilts. The accelerometer then goes from flat, to
        // gravity mostly on x with z at -1, which is about 95.8 degrees from flat by atan2(9.8,
        // -1), and back to flat.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetic).setValues(new float[]{0, 30, -40}).build());
        tilt(0, 0, 9.8f);
        tilt(9.8f, 0, -1);
        tilt(0, 0, 9.8f);
    }

    private void tilt(float x, float y, float z) throws InterruptedException {
        // The pause gives each reading its own time, and the idle afterwards runs whatever the
        // listener posted to the main looper.
        Thread.sleep(100);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
        idle();
    }
}

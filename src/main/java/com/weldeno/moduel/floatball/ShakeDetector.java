/*
 * Detects a tilt-and-return gesture from the accelerometer and magnetometer and reports it to an
 * OnShakeListener. start registers this object for both sensors and undoes the registration if
 * either sensor is missing or refused, and stop unregisters it. Each event stores the latest
 * magnetic or gravity vector, and each accelerometer event recomputes the orientation. The roll at
 * the first valid reading becomes the baseline. Checks at least 80 ms apart track the largest
 * swing away from it, and a return close to the baseline after a large enough swing calls the
 * listener.
 */
package com.weldeno.moduel.floatball;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.weldeno.util.Logger;

public class ShakeDetector implements SensorEventListener {
    /**
     * Minimum gap in milliseconds between two roll checks in computeOrientation.
     */
    private static final int CHECK_INTERVAL_MS = 80;
    private static final String TAG = "ShakeEvent";
    private SensorManager sensorManager;
    private static final int TIMEOUT_MS = 3000;
    private Context context;

    private long lastShakeTime;
    private long lastCheckTime;
    private OnShakeListener listener;
    private float lastRotation;

    // 333 marks the initial angle as not yet captured
    double initialAngle = 333.00;
    /**
     * Signed roll offset from initialAngle with the largest magnitude seen since the last gesture;
     * its sign gives the swing direction.
     */
    double angleDelta;
    /**
     * Latest accelerometer and magnetometer vectors; each is replaced by the event's values array
     * rather than copied.
     */
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Reused output buffers: a 3x3 rotation matrix, and azimuth, pitch and roll in radians.
     */
    private float[] rotationMatrix;
    private float[] orientation;

    public ShakeDetector(Context ctx) {
        context = ctx;
        gravity = new float[3];
        geomagnetic = new float[3];
        rotationMatrix = new float[9];
        orientation = new float[3];
    }


    public boolean start() {
        boolean success = false;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            Logger.info(TAG, "sensorMgr null");
            return false;
        }
        // The magnetometer is registered first, so if a later step fails, stop unregisters it and
        // no half registration remains.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (sensor == null) {
            Logger.info(TAG, "TYPE_MAGNETIC_FIELD null");
            return false;
        }
        if (!sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
            Logger.info(TAG, "TYPE_MAGNETIC_FIELD not supported");
            stop();
            return false;
        }
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            Logger.info(TAG, "TYPE_ACCELEROMETER null");
            stop();
            return false;
        }
        // Returns true only when both sensors were registered.
        success = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (!success) {
            Logger.info(TAG, "TYPE_ACCELEROMETER not supported");
            stop();
        }
        return success;
    }

    public void setListener(OnShakeListener l) {
        listener = l;
        lastShakeTime = System.currentTimeMillis();
    }

    public void stop() {
        if (sensorManager != null) {
            Logger.debug(TAG, "unRegisterShake");
            try {
                // One unregister call covers both sensors; nulling sensorManager makes a second
                // stop a no-op.
                sensorManager.unregisterListener(this);
            } catch (Exception e) {
                Logger.error(e, TAG);
            }
            sensorManager = null;
        }
    }

    private boolean shouldTrigger() {
        boolean trigger = true;
        long now = System.currentTimeMillis();
        long delta = now - lastShakeTime;
        if (0 >= delta || delta > 1000L) {
            lastShakeTime = now;
        } else {
            trigger = false;
        }
        return trigger;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values;
            computeOrientation();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void computeOrientation() {
        // No rotation before a magnetic reading: no angle is taken from an empty matrix
        if (!SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            return;
        }
        SensorManager.getOrientation(rotationMatrix, orientation);
        float azimuth = (float) Math.toDegrees(orientation[0]); // Azimuth
        float pitch = (float) Math.toDegrees(orientation[1]); // Pitch
        // Roll in degrees, within ±180 as returned by getOrientation.
        double roll = Math.toDegrees(orientation[2]); // Roll
        if (initialAngle == 333.00d) {
            initialAngle = roll;
            Logger.info(TAG, "初始角度", initialAngle);
        }
        long now = System.currentTimeMillis();
        if (now - lastCheckTime >= CHECK_INTERVAL_MS) {
            lastCheckTime = now;
            // Example: baseline 10° and roll 115° give an offset of 105°, which replaces any
            // smaller angleDelta, so later readings can only grow it.
            if (Math.abs(roll - initialAngle) > Math.abs(angleDelta)) {
                Logger.info(TAG, "设置角度差", Math.abs(roll - initialAngle), roll - initialAngle);
                angleDelta = roll - initialAngle;
            }
            // The gesture counts once the roll is back within 20° of the start after a swing of
            // 90° or more. angleDelta is then cleared, so the next gesture needs a new swing.
            if (Math.abs(roll - initialAngle) < 20d) {
                // Example: after a 105° swing, a roll back at 15° is within 20° and 105 is at
                // least 90, so the listener fires. After a 60° swing the method returns here and
                // angleDelta is kept.
                if (Math.abs(angleDelta) < 90d) {
                    Logger.info(TAG, "旋转角度不够", angleDelta);
                    return;
                }
                Logger.info(TAG, "命中", angleDelta);
                angleDelta = 0;
                if (listener != null) {
                    listener.onShake();
                }
            }
        }
    }
}

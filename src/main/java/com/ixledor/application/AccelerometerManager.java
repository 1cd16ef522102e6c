package com.ixledor.application;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixledor.application.interfaces.AccelerometerListener;

/**
 * Shake detection on the accelerometer. isSupported must be called first; it finds the sensor
 * that startListening then listens to. The listener hears every reading, and a shake whenever the
 * force passes SHAKE_THRESHOLD g, at most once per SHAKE_INTERVAL ms.
 */
public class AccelerometerManager {

    private static final float SHAKE_THRESHOLD = 2.5f;
    private static final long SHAKE_INTERVAL = 1000;

    private static SensorManager sensorManager;
    private static Sensor sensor;
    private static AccelerometerListener listener;
    private static long lastShake;

    private static final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            listener.onAccelerationChanged(x, y, z);
            // The force in g: 1 at rest, whatever way the phone lies.
            float force = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
            long now = System.currentTimeMillis();
            if (force > SHAKE_THRESHOLD && now - lastShake > SHAKE_INTERVAL) {
                lastShake = now;
                listener.onShake(force);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static boolean isSupported(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        return sensor != null;
    }

    public static void startListening(AccelerometerListener accelerometerListener) {
        listener = accelerometerListener;
        sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public static void stopListening() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        listener = null;
    }
}

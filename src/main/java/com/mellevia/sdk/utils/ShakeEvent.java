/*
 * Detects shakes from the accelerometer and calls the listener on the main thread. registerShake
 * attaches this object with the main-looper Handler, so onSensorChanged runs there; without an
 * accelerometer, onUnsuppot is posted instead. Each reading's magnitude is compared with gravity,
 * and shakes are reported at most once per second. unRegisterShake stops delivery and is needed to
 * detach the listener.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 摇一摇检测(加速度传感器),回调在主线程
 */
public class ShakeEvent implements SensorEventListener {
    private static final float SHAKE_G = 2.5f; // 合加速度超过 2.5g 算一次摇动
    /**
     * Minimum gap between reported shakes, in ms.
     */
    private static final long SHAKE_INTERVAL = 1000;
    private final SensorManager sensorManager;
    private final OnShakeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 0 at first, so the first strong reading is reported once uptime is past one second.
     */
    private long lastShake;

    public interface OnShakeListener {
        void onShake();

        void onUnsuppot();
    }

    public ShakeEvent(Context context, OnShakeListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void registerShake() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            // Posted rather than called directly, so onUnsuppot also arrives on the main thread,
            // after registerShake returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnsuppot();
                }
            });
            return;
        }
        // Passing the handler makes sensor callbacks run on the main looper.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI, handler);
    }

    public void unRegisterShake() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Magnitude in g with gravity included, about 1.0 at rest; readings of 20, 15 and 10 m/s²
        // give sqrt(725) / 9.81 ≈ 2.74, above 2.5.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        // lastShake moves only when a shake is reported, so one long shake yields one call per
        // second.
        if (g > SHAKE_G && now - lastShake > SHAKE_INTERVAL) {
            lastShake = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

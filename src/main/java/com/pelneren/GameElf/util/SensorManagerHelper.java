/*
 * Detects shakes from the default accelerometer and forwards readings to an OnShakeListener. The
 * constructor registers at SENSOR_DELAY_GAME, and stop() unregisters. onSensorChanged skips events
 * that arrive within 50 ms of the last one handled. It estimates speed from the change in x, y and
 * z and calls onShake at 3000 or more. The listener's onSensorChanged then gets every handled
 * event.
 */
package com.pelneren.GameElf.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorManagerHelper implements SensorEventListener {
	private static final int UPTATE_INTERVAL_TIME = 50;
	private Context context;

	private SensorManager sensorManager;

	private Sensor sensor;

	private OnShakeListener onShakeListener;

	private static final int SPEED_SHRESHOLD = 3000;

	private long lastUpdateTime;

	private float lastX;

	private float lastY;

	private float lastZ;

	public interface OnShakeListener {

		public void onShake();

		public void onSensorChanged(SensorEvent e);
	}

	public SensorManagerHelper(Context context) {

		this.context = context;

		start();

	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {

		long currentUpdateTime = System.currentTimeMillis();

		long timeInterval = currentUpdateTime - lastUpdateTime;

		if (timeInterval < UPTATE_INTERVAL_TIME)
			return;
      
		lastUpdateTime = currentUpdateTime;


		float x = event.values[0];

		float y = event.values[1];

		float z = event.values[2];

		float deltaX = x - lastX;

		float deltaY = y - lastY;

		float deltaZ = z - lastZ;

		lastX = x;

		lastY = y;

		lastZ = z;

		// Change length per millisecond, times 10000: 15 over 50 ms gives 3000, a shake. The first
		// event is measured from zeros and time 0, so its huge interval makes the speed near 0.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ

				* deltaZ)

				/ timeInterval * 10000;

		if (speed >= SPEED_SHRESHOLD) {
			if(onShakeListener != null){
				onShakeListener.onShake();
			}
		}

		if(onShakeListener != null){
			onShakeListener.onSensorChanged(event);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {

		onShakeListener = listener;
	}


	public void start() { // start motion sensors

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		if (sensorManager != null) {

			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		}
		if (sensor != null) {

			sensorManager.registerListener(this, sensor,SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {

		sensorManager.unregisterListener(this);

	}


}

/*
 * Reports shakes from the accelerometer to registered listeners. start registers for events at
 * game rate and stop unregisters. Each sample taken at least 100 ms after the last is compared
 * with the previous one, and a large enough change calls every listener.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ShakeDetector implements SensorEventListener {
	
	SensorManager sensorManager;
	
	public int Threshold = 3000;
	
	public interface ShakeListener {
		public void onShake();
	}
	
	ArrayList<ShakeListener> listeners;
	
	Context context;
	
	public ShakeDetector(Context context) {
		this.context = context;
		
		sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		
		listeners = new ArrayList<ShakeDetector.ShakeListener>();	
	}
	
	/**
	 * Throws UnsupportedOperationException when there is no sensor service or no accelerometer, or
	 * when registration is refused.
	 */
	public void start() {
		if (sensorManager == null) {
			throw new UnsupportedOperationException();
		}
		
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		if (sensor == null) {
			throw new UnsupportedOperationException();
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

			boolean isSupported = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);

			if (!isSupported) {
				throw new UnsupportedOperationException();
			}
		}
	}
	
	public void addListener(ShakeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}
	
	public void removeListener(ShakeListener listener) {
		listeners.remove(listener);
	}
	
	private void notifyListeners() {
		for (ShakeListener shakeListener : listeners) {
			shakeListener.onShake();
		}
	}
	
	float lastX, lastY, lastZ;
	
	long lastTime;
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		
		// On the first event lastTime and the last values are zero, so diff is huge and the
		// computed speed is near zero.
		long diff = now - lastTime;
		
		if (diff >= 100) {
			lastTime = now;
			
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z -lastZ;
			
			lastX = x;
			lastY = y;
			lastZ = z;
			
			// The change in the reading divided by elapsed milliseconds, times 10000. A change of
			// (3, 4, 0) over 100 ms gives 5 / 100 * 10000 = 500, so beating the default 3000 needs
			// a change above 30 within 100 ms.
			float speed = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diff * 10000.00F;
			
			if (speed > Threshold) {
				notifyListeners();
			}
		}
	}
}

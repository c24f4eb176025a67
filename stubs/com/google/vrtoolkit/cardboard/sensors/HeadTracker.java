/*
 * Stand-in for the Cardboard SDK's head tracker, which no registry serves: it follows the device's
 * rotation-vector sensor through SensorManager while started.
 */
package com.google.vrtoolkit.cardboard.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class HeadTracker implements SensorEventListener
{
	private final SensorManager m_SensorManager;
	// Latest rotation as a 4x4 matrix, identity before any reading
	private final float[] m_HeadView = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

	private HeadTracker(SensorManager _sensorManager)
	{
		m_SensorManager = _sensorManager;
	}

	public static HeadTracker createFromContext(Context _context)
	{
		return new HeadTracker((SensorManager)_context.getSystemService(Context.SENSOR_SERVICE));
	}

	public void startTracking()
	{
		m_SensorManager.registerListener(this, m_SensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
	}

	public void stopTracking()
	{
		m_SensorManager.unregisterListener(this);
	}

	public synchronized void getLastHeadView(float[] _headView, int _offset)
	{
		System.arraycopy(m_HeadView, 0, _headView, _offset, 16);
	}

	public synchronized void onSensorChanged(SensorEvent _event)
	{
		SensorManager.getRotationMatrixFromVector(m_HeadView, _event.values);
	}

	public void onAccuracyChanged(Sensor _sensor, int _accuracy)
	{
	}
}

/*
 * Tests the orientation readings. Rotate builds the unit quaternion of a rotation and sends it as
 * a rotation-vector event through the shadow SensorManager. Each test compares what AP_Sensors
 * returns with that quaternion or its matrix.
 */
package com.prilerio.androidprimitive;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;

public class SensorsTest extends UnityHost
{
	// Sends a rotation-vector reading of the rotation by _degrees about _axis, and gives its quaternion (x, y, z, w)
	private float[] Rotate(double _degrees, double... _axis)
	{
		double length = Math.sqrt(_axis[0] * _axis[0] + _axis[1] * _axis[1] + _axis[2] * _axis[2]);
		// Dividing by the axis length normalizes the axis, so the quaternion has length 1 for any
		// axis given.
		double sine = Math.sin(Math.toRadians(_degrees) / 2) / length;
		float[] quaternion = { (float)(_axis[0] * sine), (float)(_axis[1] * sine), (float)(_axis[2] * sine), (float)Math.cos(Math.toRadians(_degrees) / 2) };
		Sensor sensor = m_SensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(m_SensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, quaternion).build());
		return quaternion;
	}

	@Test
	public void theLatestReadingGivesTheOrientationWhileTheGameIsInTheForeground()
	{
		AP_Sensors sensors = AndroidPrimitive.Instance.Sensors;
		float[] quaternion = Rotate(90, 0, 0, 1);
		assertArrayEquals(quaternion, sensors.GetOrientationQuaternion(), 1e-5f);
		// A 90 degree turn about z as a 4x4 rotation matrix, listed row by row.
		float[] quarterTurnAboutZ = { 0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
		assertArrayEquals(quarterTurnAboutZ, sensors.GetOrientationMatrix(), 1e-5f);

		m_Game.pause();
		Rotate(30, 1, 0, 0);
		// The reading sent while paused is not taken, so the matrix is still the quarter turn.
		assertArrayEquals(quarterTurnAboutZ, sensors.GetOrientationMatrix(), 1e-5f);
		m_Game.resume();
		// After resume, a new reading shows at once.
		assertArrayEquals(Rotate(30, 1, 0, 0), sensors.GetOrientationQuaternion(), 1e-5f);
	}

	@Test
	public void eachBranchOfTheQuaternionGivesTheRotationBack()
	{
		AP_Sensors sensors = AndroidPrimitive.Instance.Sensors;
		// A small turn (positive trace), then half turns about an axis near x, y and z
		double[][] axes = { { 1, 2, 3 }, { 9, 3, 1 }, { 1, 9, 3 }, { 3, 1, 9 } };
		// A rotation matrix's trace is 1 + 2 cos θ: about 2.53 at 40 degrees and -0.88 at 160.
		double[] degrees = { 40, 160, 160, 160 };
		for (int cnt = 0; cnt < axes.length; ++cnt)
			assertArrayEquals(Rotate(degrees[cnt], axes[cnt]), sensors.GetOrientationQuaternion(), 1e-5f);
	}
}

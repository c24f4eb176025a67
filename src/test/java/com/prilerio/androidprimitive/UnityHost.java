package com.prilerio.androidprimitive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * Plays Unity's part: a plain activity stands for the game's, on a device with a rotation-vector
 * sensor, and the plug-in is started on it as Unity starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityHost
{
	protected ActivityController<Activity> m_Game;
	protected SensorManager m_SensorManager;

	@Before
	public void StartPlugin()
	{
		m_Game = Robolectric.buildActivity(Activity.class).setup();
		m_SensorManager = (SensorManager)m_Game.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(m_SensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		UnityPlayer.currentActivity = m_Game.get();
		AndroidPrimitive.start("Unity");
		UnityPlayer.s_Messages.clear();
	}

	// The last message Unity got, once the main thread has run what it was sent
	protected static String LastMessage()
	{
		ShadowLooper.idleMainLooper();
		return UnityPlayer.s_Messages.isEmpty() ? null : UnityPlayer.s_Messages.get(UnityPlayer.s_Messages.size() - 1);
	}
}

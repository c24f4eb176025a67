/*
 * Gives Unity the device orientation from a head tracker, either as a 4x4 matrix or as a
 * quaternion derived from it. The tracker is built in the constructor, and the feature registers
 * itself as pausable, with onResume and onPause starting and stopping tracking.
 */
package com.prilerio.androidprimitive;

import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

public class AP_Sensors extends APFeature
{
	private static final String f_FeatureName = "Sensors";
	private HeadTracker m_Tracker;
	
	public AP_Sensors(int _featureCode) 
	{ 
		super(_featureCode, f_FeatureName); 
		// Created before registering, since onResume and onPause both use it.
		m_Tracker = HeadTracker.createFromContext(GetContext());
		RegisterPausableFeature();
	}

	protected void onResume()
	{
		m_Tracker.startTracking();
	}
	
	protected void onPause()
	{
		m_Tracker.stopTracking();
	}
	
	public float[] GetOrientationMatrix()
	{
		float[] matrix = new float[16];
		// Fills all 16 floats from offset 0 with the tracker's last head view.
		m_Tracker.getLastHeadView(matrix, 0);
		
		return matrix;
	}
	
	// Converts the rotation part of the head view matrix into a quaternion (x, y, z, w)
	public float[] GetOrientationQuaternion()
	{
		float[] matrix = GetOrientationMatrix();
		float w, x, y, z;
		float r11 = matrix[0], r12 = matrix[1], r13 = matrix[2];
		float r21 = matrix[4], r22 = matrix[5], r23 = matrix[6];
		float r31 = matrix[8], r32 = matrix[9], r33 = matrix[10];

		// Branches keep S large: a positive trace computes w directly, otherwise the largest
		// diagonal picks which component does. For the identity matrix, tr is 3, S is 4, so w is 1
		// and x, y, z are 0.
		float tr = r11 + r22 + r33;
		
		double S = 0.0;

		if (tr > 0) 
		{ 
			S = Math.sqrt(tr+1.0) * 2; // S=4*qw 
			w = (float) (0.25f * S);
			x = (float) ((r32 - r23) / S);
			y = (float) ((r13 - r31) / S); 
			z = (float) ((r21 - r12) / S); 
		} 
		else if ((r11 > r22)&(r11 > r33)) 
		{ 
			S = Math.sqrt(1.0 + r11 - r22 - r33) * 2; // S=4*qx 
			w = (float) ((r32 - r23) / S);
			x = (float) (0.25f * S);
			y = (float) ((r12 + r21) / S); 
			z = (float) ((r13 + r31) / S); 
		} 
		else if (r22 > r33) 
		{ 
			S = Math.sqrt(1.0 + r22 - r11 - r33) * 2; // S=4*qy
			w = (float) ((r13 - r31) / S);
			x = (float) ((r12 + r21) / S); 
			y = (float) (0.25f * S);
			z = (float) ((r23 + r32) / S); 
		} 
		else 
		{ 
			S = Math.sqrt(1.0 + r33 - r11 - r22) * 2; // S=4*qz
			w = (float) ((r21 - r12) / S);
			x = (float) ((r13 + r31) / S);
			y = (float) ((r23 + r32) / S);
			z = (float) (0.25f * S);
		}
		
		// The order is x, y, z, w, with w last.
		return new float[] {x, y, z, w};
	}
}

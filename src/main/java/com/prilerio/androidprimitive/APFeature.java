package com.prilerio.androidprimitive;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Base class for the Unity-facing features. Each feature gets a numeric code that keeps its
 * activity and permission request codes apart from those of other features.
 */
public abstract class APFeature
{
	public APFeature(int _featureCode, String _featureName) 
	{
		m_FeatureCode = _featureCode;
		m_FeatureName = _featureName;
		// AndroidPrimitive.Instance must already be set when a feature is built, because every
		// proxy below goes through this captured reference.
		m_CoreInstance = AndroidPrimitive.Instance;
	}
	
	// Getting packageName from core
	protected String getPackageName()
	{
		return m_CoreInstance.getActivity().getPackageName();
	}

	// Proxy to avoid calling AndroidPrimitive.Instance
	protected void startActivity(Intent _intent)
	{
		m_CoreInstance.startActivity(_intent);
	}
	
	// Proxy that adds feature handle
	// This assumes the feature will handle results from that intent
	protected void startActivityForResult(Intent _intent, int _requestCode)
	{
		// Request codes are spread by feature. Feature 3 asking with code 1 sends 301. Local codes
		// must stay within 0-99 or they would run into the next feature's range.
		m_CoreInstance.startActivityForResult(_intent, (100 * m_FeatureCode) + _requestCode);
	}

	// Callback for onActivity result
	// Override in classes that expects a specific activity's result...
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data)
	{
		
	}
	
	// This methods acts as a proxy
	protected boolean checkAndRequestPermission(String _permissionID, int _requestCode)
	{
		// Uses the same 100 * feature + local code scheme as activity requests.
		return m_CoreInstance.checkAndRequestPermission(_permissionID, (100 * m_FeatureCode) + _requestCode);
	}
	
	// Callback for onRequestPermissionResult
	protected void onRequestPermissionsResult(int _requestCode, String _permissions[], int[] _grantResults)
	{
		
	}
	
	protected Context GetContext()
	{
		return AndroidPrimitive.Instance.GetContext();
	}
	
	// Each feature requires method onPause / onResume
	// For performance purpose, only active/useful
	protected void RegisterPausableFeature()
	{
		m_CoreInstance.RegisterPausableFeature(this);
	}
	
	protected void onResume()
	{
		
	}
	
	protected void onPause()
	{
		
	}
	
	// Broadcast a message into unity after concatening result parameters
	protected void UnitySendMessage(String _functionName, Object... _results)
	{	
		// At least one result is required. An empty call fails on _results[0], and a null element
		// fails on toString().
		StringBuilder result = new StringBuilder();
		
		//Appending first (mandatory) result
		result.append(_results[0].toString());

		for(int cnt = 1; cnt < _results.length; ++cnt)
		{
			// Values are joined with '*'. For example ("a.jpg", 0.5f) gives "a.jpg*0.5". A value
			// that itself contains '*' cannot be told apart on the Unity side.
			result.append(f_UnitySendMessageSeparator);
			result.append(_results[cnt].toString());
		}
		
		Log.d("AndroidPrimitive", "[" + m_FeatureName + "] Sending message " + _functionName + " with result " + result.toString());
		m_CoreInstance.UnitySendMessage(_functionName, result.toString());
	}
	
	// Many features uses local files to share info between unity and Android
	// Name of the temp file used for that purpose
	public static final String f_TemporaryImageName = "AP_temp.jpg";
	
	// Returns the full path of the temporary image, in the application's data folder
	public static String GetTemporaryImageLocation()
	{
		// Every feature shares this single path, so each write replaces the previous temporary
		// image.
		return String.format("%s/%s", AndroidPrimitive.Instance.GetContext().getApplicationInfo().dataDir, f_TemporaryImageName);
	}
	
	// Separator used only for Unity message exchanges
	private final char f_UnitySendMessageSeparator = '*';
	
	private AndroidPrimitive m_CoreInstance;
	private int m_FeatureCode;
	private String m_FeatureName;
}

package com.prilerio.androidprimitive;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

/**
 * Core of the plug-in: a headless Fragment added to Unity's activity, so that activity results,
 * permission results and pause/resume reach the features. It passes their messages on to Unity.
 */
public class AndroidPrimitive extends Fragment
{
	public static AndroidPrimitive Instance;

	// The features, as Unity reaches them. Each one's code is its index in m_Features.
	public AP_HelloWorld HelloWorld;
	public AP_Popups Popups;
	public AP_CameraAndGallery CameraAndGallery;
	public AP_LocalNotifications LocalNotifications;
	public AP_Sensors Sensors;

	private APFeature[] m_Features;
	private ArrayList<APFeature> m_PausableFeatures = new ArrayList<APFeature>();
	// GameObject that receives every Unity message
	private String m_GameObject;

	// Called by Unity, on the UI thread, with the GameObject that gets the callbacks
	public static void start(String _gameObject)
	{
		Instance = new AndroidPrimitive();
		Instance.m_GameObject = _gameObject;
		FragmentManager fragmentManager = UnityPlayer.currentActivity.getFragmentManager();
		fragmentManager.beginTransaction().add(Instance, "AndroidPrimitive").commit();
		// Attached before returning, so the features exist when Unity calls them
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onAttach(Activity _activity)
	{
		super.onAttach(_activity);
		m_Features = new APFeature[] {
			HelloWorld = new AP_HelloWorld(0),
			Popups = new AP_Popups(1),
			CameraAndGallery = new AP_CameraAndGallery(2),
			LocalNotifications = new AP_LocalNotifications(3),
			Sensors = new AP_Sensors(4) };
	}

	public Context GetContext()
	{
		return getActivity();
	}

	// True when the permission is granted, else asks for it and the answer comes to onRequestPermissionsResult
	public boolean checkAndRequestPermission(String _permissionID, int _requestCode)
	{
		// Before Android 6 permissions are granted at install
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(_permissionID) == PackageManager.PERMISSION_GRANTED)
		{
			return true;
		}
		requestPermissions(new String[] { _permissionID }, _requestCode);
		return false;
	}

	// Request codes are 100 * feature code + local code
	@Override
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data)
	{
		m_Features[_requestCode / 100].onActivityResult(_requestCode % 100, _resultCode, _data);
	}

	@Override
	public void onRequestPermissionsResult(int _requestCode, String _permissions[], int[] _grantResults)
	{
		m_Features[_requestCode / 100].onRequestPermissionsResult(_requestCode % 100, _permissions, _grantResults);
	}

	public void RegisterPausableFeature(APFeature _feature)
	{
		m_PausableFeatures.add(_feature);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		for (APFeature feature : m_PausableFeatures)
			feature.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		for (APFeature feature : m_PausableFeatures)
			feature.onPause();
	}

	public void UnitySendMessage(String _functionName, String _message)
	{
		UnityPlayer.UnitySendMessage(m_GameObject, _functionName, _message);
	}
}

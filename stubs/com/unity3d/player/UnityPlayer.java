/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer, which the Unity engine ships and no registry
 * serves: the game's activity, and UnitySendMessage, which prints each call and keeps it for tests.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
	public static Activity currentActivity;

	// Each call as "GameObject.method(message)", oldest first
	public static final List<String> s_Messages = new ArrayList<String>();

	public static void UnitySendMessage(String _gameObject, String _method, String _message)
	{
		String call = _gameObject + "." + _method + "(" + _message + ")";
		System.out.println("UnitySendMessage " + call);
		s_Messages.add(call);
	}
}

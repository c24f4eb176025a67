package com.prilerio.androidprimitive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Example: what a Unity script does with the plug-in, which UnityHost has started on the game's
 * activity; every message Unity gets is printed. Run it with: mvn test -Dtest=UnityHostExample
 */
public class UnityHostExample extends UnityHost
{
	@Test
	public void run()
	{
		AndroidPrimitive core = AndroidPrimitive.Instance;
		System.out.println("HelloWorld.GetMessage() = " + core.HelloWorld.GetMessage());

		core.Popups.DisplayTwoButtonPopup("Quit", "Leave the game?", "Yes", "No");
		// The player presses No
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		core.CameraAndGallery.AskPictureFromCamera();
		// The camera app answers with a photo
		ShadowActivity game = shadowOf(m_Game.get());
		Intent camera = game.getNextStartedActivityForResult().intent;
		game.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
		core.CameraAndGallery.DismissTemporaryResource();

		System.out.println("Sensors.GetOrientationQuaternion() = " + Arrays.toString(core.Sensors.GetOrientationQuaternion()));
	}
}

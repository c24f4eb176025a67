/*
 * Checks the plug-in core and its popups on the activity that UnityHost starts. Each test calls a
 * feature as a Unity script would, then plays the user's or the system's answer through
 * Robolectric shadows. It reads what Unity got through LastMessage. Answer acts on the latest
 * alert dialog, so each popup must be answered before the next one is shown.
 */
package com.prilerio.androidprimitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AndroidPrimitiveTest extends UnityHost
{
	// Presses a button of the latest popup, or dismisses it for 0, and gives Unity's answer
	private static String Answer(int _button)
	{
		// getLatestAlertDialog gives the most recently shown alert dialog, so Answer must follow
		// the Display call it answers.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The DialogInterface button constants are negative, which leaves 0 free to mean a
		// dismissal by cancel.
		if (_button == 0)
			dialog.cancel();
		else
			dialog.getButton(_button).performClick();
		// LastMessage idles the main looper first, so a message posted there by the click or
		// cancel handler is counted.
		return LastMessage();
	}

	@Test
	public void startAttachesToTheGameAndRoutesResultsByFeatureAndLocalCode()
	{
		AndroidPrimitive core = AndroidPrimitive.Instance;
		assertSame(m_Game.get(), core.GetContext());
		// The camera is feature 2 (CameraAndGallery) with local code 1
		core.CameraAndGallery.AskPictureFromCamera();
		ShadowActivity game = shadowOf(m_Game.get());
		IntentForResult camera = game.getNextStartedActivityForResult();
		// onActivityResult divides 201 by 100 to reach m_Features[2] and passes 201 % 100 = 1 on.
		// That is how the cancelled result below reaches CameraAndGallery.
		assertEquals(201, camera.requestCode);
		game.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Unity.AP_CameraCallbackCanceled()", LastMessage());
	}

	@Test
	public void helloWorldGivesItsMessage()
	{
		assertEquals("Hello World!", AndroidPrimitive.Instance.HelloWorld.GetMessage());
	}

	@Test
	public void popupsSendTheirButtonAndDismissValues()
	{
		AP_Popups popups = AndroidPrimitive.Instance.Popups;
		popups.DisplayOneButtonPopup("Title", "Message", "OK");
		assertEquals("Unity.AP_PopupCallback(0)", Answer(DialogInterface.BUTTON_POSITIVE));
		popups.DisplayOneButtonPopup("Title", "Message", "OK");
		// A dismissed one-button popup answers 0, the same value as its only button.
		assertEquals("Unity.AP_PopupCallback(0)", Answer(0));
		popups.DisplayTwoButtonPopup("Title", "Message", "OK", "Cancel");
		assertEquals("Unity.AP_PopupCallback(1)", Answer(DialogInterface.BUTTON_NEGATIVE));
		popups.DisplayTwoButtonPopup("Title", "Message", "OK", "Cancel");
		// A dismissed two-button popup answers 1, the same as its negative button.
		assertEquals("Unity.AP_PopupCallback(1)", Answer(0));
		popups.DisplayThreeButtonPopup("Title", "Message", "OK", "Cancel", "Other");
		assertEquals("Unity.AP_PopupCallback(2)", Answer(DialogInterface.BUTTON_NEUTRAL));
		popups.DisplayThreeButtonPopup("Title", "Message", "OK", "Cancel", "Other");
		// A dismissed three-button popup also answers 1, not the neutral button's 2.
		assertEquals("Unity.AP_PopupCallback(1)", Answer(0));
	}

	@Test
	public void loaderIsUpdatedUntilHiddenThenMadeAnew()
	{
		AP_Popups popups = AndroidPrimitive.Instance.Popups;
		popups.DisplayLoaderDialog("Loading", "Please wait");
		Dialog loader = ShadowDialog.getLatestDialog();
		popups.DisplayLoaderDialog("Saving", "Almost done");
		// A second Display while the loader is shown reuses the same dialog and only changes its
		// title and message.
		assertSame(loader, ShadowDialog.getLatestDialog());
		assertEquals("Saving", shadowOf((AlertDialog)loader).getTitle());
		assertEquals("Almost done", shadowOf((android.app.ProgressDialog)loader).getMessage());
		popups.HideLoaderDialog();
		assertFalse(loader.isShowing());
		popups.DisplayLoaderDialog("Loading", "Please wait");
		// Once hidden, the next Display builds a new dialog.
		assertNotSame(loader, ShadowDialog.getLatestDialog());
	}

	@Test
	public void ratePopupOpensTheMarketOnYes()
	{
		AP_Popups popups = AndroidPrimitive.Instance.Popups;
		popups.DisplayRatePopup("com.example.game", "Rate", "Like it?", "Yes", "No", "Later");
		assertEquals("Unity.AP_PopupCallback(0)", Answer(DialogInterface.BUTTON_POSITIVE));
		Intent market = shadowOf(m_Game.get()).getNextStartedActivity();
		// Yes opens the store page through a market: Uri built from the package name passed in.
		assertEquals("market://details?id=com.example.game", market.getDataString());
		popups.DisplayRatePopup("com.example.game", "Rate", "Like it?", "Yes", "No", "Later");
		assertEquals("Unity.AP_PopupCallback(1)", Answer(DialogInterface.BUTTON_NEGATIVE));
		popups.DisplayRatePopup("com.example.game", "Rate", "Like it?", "Yes", "No", "Later");
		assertEquals("Unity.AP_PopupCallback(2)", Answer(DialogInterface.BUTTON_NEUTRAL));
		popups.DisplayRatePopup("com.example.game", "Rate", "Like it?", "Yes", "No", "Later");
		assertEquals("Unity.AP_PopupCallback(1)", Answer(0));
		// A device with no app-store app: yes still answers
		shadowOf(m_Game.get().getApplication()).checkActivities(true);
		popups.DisplayRatePopup("com.example.game", "Rate", "Like it?", "Yes", "No", "Later");
		assertEquals("Unity.AP_PopupCallback(0)", Answer(DialogInterface.BUTTON_POSITIVE));
	}
}

/*
 * Shows native dialogs and reports the user's choice to Unity through the AP_PopupCallback
 * message, whose single result is a button index: 0 for the positive button, 1 for the negative
 * button, 2 for the neutral button. A cancel reports as the negative index, or as 0 when there is
 * only one button. Every popup starts from GetBasePopupBuilder, which sets the title, message and
 * theme. The loader dialog is kept in one field, so this class shows at most one at a time.
 */
package com.prilerio.androidprimitive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class AP_Popups extends APFeature
{
	private static final String f_FeatureName = "Popups";
	
	public AP_Popups(int _featureCode) 
	{ 
		super(_featureCode, f_FeatureName); 
	}
	
	// The loader dialog
	private ProgressDialog m_ProgressDialog;
	
	public void DisplayOneButtonPopup(String _title, String _message, String _commonButton)
	{
		// The only button and a cancel both report 0, since there is no other choice to return.
		GetBasePopupBuilder(_title, _message)
			.setPositiveButton(_commonButton, new DialogInterface.OnClickListener() 
	    	{
	    		public void onClick(DialogInterface _dialog, int _val) { UnitySendMessage("AP_PopupCallback", "0"); }
	    	})
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface _dialog) { UnitySendMessage("AP_PopupCallback", "0"); }
			})
			.show();
	}

	public void DisplayTwoButtonPopup(String _title, String _message, String _commonButton, String _cancelButton)
	{
		// Cancelling reports 1, the same as the negative button, so Unity cannot tell a dismissed
		// popup from a refusal.
		GetBasePopupBuilder(_title, _message)
			.setPositiveButton(_commonButton, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface _dialog, int _val) { UnitySendMessage("AP_PopupCallback", "0"); } })
			.setNegativeButton(_cancelButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface _dialog, int _val) { UnitySendMessage("AP_PopupCallback", "1"); } })
			.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface _dialog) { UnitySendMessage("AP_PopupCallback", "1"); } })
			.show();
	}

	public void DisplayThreeButtonPopup(String _title, String _message, String _commonButton, String _cancelButton, String _altButton)
	{
		// Same as the two-button popup plus a neutral button reporting 2; a cancel still reports
		// 1.
		GetBasePopupBuilder(_title, _message)
			.setPositiveButton(_commonButton, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface _dialog, int _val) { UnitySendMessage("AP_PopupCallback", "0"); } })
			.setNegativeButton(_cancelButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface _dialog, int _val) { UnitySendMessage("AP_PopupCallback", "1"); } })
			.setNeutralButton(_altButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface _dialog, int _val) { UnitySendMessage("AP_PopupCallback", "2"); } })
			.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface _dialog) { UnitySendMessage("AP_PopupCallback", "1"); } })
			.show();
	}

	/**
	 * Returns a builder that is not yet shown and has only the title and message set, so callers
	 * add their own buttons and listeners and must call show().
	 */
	private AlertDialog.Builder GetBasePopupBuilder(String _title, String _message)
	{
		AlertDialog.Builder builder;
		// The Material alert theme exists from API 21; older devices use the context's default
		// dialog theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			builder = new AlertDialog.Builder(GetContext(), android.R.style.Theme_Material_Dialog_Alert);
		}
		else
		{
			builder = new AlertDialog.Builder(GetContext());
		}

		builder.setTitle(_title)
		       .setMessage(_message);				
		
		return builder;
	}
	
	// Display an android loader dialog
	public void DisplayLoaderDialog(String _title, String _message)
	{
		// Only create one progress instance at a time...
		if(m_ProgressDialog == null)
		{
			// show() both creates and displays the dialog; the instance is kept so
			// HideLoaderDialog can dismiss it later.
			m_ProgressDialog = ProgressDialog.show(GetContext(), _title, _message);
		}	
		else
		{
			// A loader is already up, so its text is updated in place instead of stacking a second
			// dialog.
			m_ProgressDialog.setTitle(_title);
			m_ProgressDialog.setMessage(_message);
		}
	}
	
	// Hide the Android loader (if currently being displayed)
	public void HideLoaderDialog()
	{
		// Does nothing when no loader is shown.
		if(m_ProgressDialog != null)
		{
			m_ProgressDialog.hide();
			m_ProgressDialog.dismiss();
			// Cleared so the next DisplayLoaderDialog creates a new dialog instead of updating a
			// dismissed one.
			m_ProgressDialog = null;
		}
	}
	
	// Display an application rating prompt
	public void DisplayRatePopup(final String _bundleId, String _title, String _message, String _yes, String _no, String _toggable) 
	{
		// Positive opens the store page for _bundleId and reports 0, negative or cancel reports 1,
		// neutral reports 2.
		GetBasePopupBuilder(_title, _message)
			.setPositiveButton(_yes, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface _d, int _val) {
			    	// The market scheme is handed to an installed app store, with the bundle id
			    	// appended exactly as passed.
			    	try { GetContext().startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=" + _bundleId))); }
			    	// No app-store app handles market links on this device
			    	catch (ActivityNotFoundException e) { Log.e("AndroidPrimitive", e.getLocalizedMessage()); }
			    	// Sent even when no store could open, so Unity always gets an answer for the
			    	// positive button.
			    	UnitySendMessage("AP_PopupCallback", "0");
			    }
			})
			.setNegativeButton(_no, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface _d, int _val) { UnitySendMessage("AP_PopupCallback", "1"); }
			})
			.setNeutralButton(_toggable, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface _d, int _val) { UnitySendMessage("AP_PopupCallback", "2"); }
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface _dialog) { UnitySendMessage("AP_PopupCallback", "1"); } })
			.show(); 
	}
}

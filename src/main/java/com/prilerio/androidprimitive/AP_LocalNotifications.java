package com.prilerio.androidprimitive;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * Schedules local notifications through AlarmManager, which broadcasts the built Notification to
 * AP_LocalNotifications_Publisher when it fires.
 */
public class AP_LocalNotifications extends APFeature
{
	private static final String f_FeatureName = "LocalNotifications";
	
	// Const for vibrations and notification light
	private static final long f_VibrationPattern[] = {200, 200, 200};
	private static final int f_LedColor = 0xFFFFFFFF;
	
	public AP_LocalNotifications(int _featureCode) 
	{ 
		super(_featureCode, f_FeatureName); 
	}

	// Used to define behaviour/display for notification created by this app
	// After channel creation, this ID cannot be changed, only vibration and other stuff
	private String m_ChannelID;
	private NotificationChannel m_Channel;
	
	/**
	 * Only the first call has any effect. Later calls with another ID or name are ignored.
	 */
	public void CreateNotificationChannel(String _channelID, String _channelName, String _channelDescription)
	{
		// No reason to have multiple notification channels...
		if(m_Channel == null)
		{
			// Create the NotificationChannel, but only on API 26+ because
			// the NotificationChannel class is new and not in the support library
			m_ChannelID = _channelID;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
			{
				NotificationManager notificationManager = (NotificationManager)GetContext().getSystemService(Context.NOTIFICATION_SERVICE);
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				m_Channel = new NotificationChannel(_channelID, _channelName, importance);
				m_Channel.setDescription(_channelDescription);
	
				m_Channel.enableLights(true);
				m_Channel.setLightColor(f_LedColor);
				m_Channel.enableVibration(true);
				m_Channel.setVibrationPattern(f_VibrationPattern);
	
				// Register the channel with the system; you can't change the importance
				// or other notification behaviors after this
				
				notificationManager.createNotificationChannel(m_Channel);
			}
		}
	}
	
	/**
	 * m_ChannelID stays null until CreateNotificationChannel has run.
	 */
	public void CreateNotification(int _reference, String _title, String _text, String _smallIconID, String _largeIconID, int _fireInSeconds)
	{
		Context context = GetContext();
		Resources resources = context.getResources(); 
		
		// Find the requested icons
		int smallIcon = resources.getIdentifier(_smallIconID, "drawable", context.getPackageName());
		Log.d("AndroidPrimitive", "Found a smallIcon with id" + smallIcon);
		int largeIconResourceID = resources.getIdentifier(_largeIconID, "drawable", context.getPackageName());

		Bitmap largeIcon = BitmapFactory.decodeResource(resources, largeIconResourceID);
		Log.d("AndroidPrimitive", "Found a largeIcon with bitmap" + largeIcon);
		Log.d("AndroidPrimitive", "Trying to build a notification");

		// Create the pending intent for the notification
		Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Request code 0 with no flags, so every notification shares this same tap intent, which
		// launches the app.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		// Creates the notification, replacing some default stuff
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, m_ChannelID)
											.setContentTitle(_title)
											.setContentText(_text)						
											.setContentIntent(pendingIntent);
		
        // From API 26 and beyond, all channel parameters are set from the channel and cannot be changed per notification
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) 
		{
			// Android Oreo does not need a vibration pattern
			builder.setVibrate(f_VibrationPattern);
		} 
		
		// Testing small icon
		if(smallIcon != 0)
		{
			Log.d("AndroidPrimitive", "Adding small icon");
			builder = builder.setSmallIcon(smallIcon);
		}
		else
		{
			Log.e("AndroidPrimitive", "No small icon found, notification FAILED");
		}
		
		// Testing if we have a large icon
		if(largeIcon != null)
		{
			Log.d("AndroidPrimitive", "Adding large icon");
			builder = builder.setLargeIcon(largeIcon);
		}

		
		Log.d("AndroidPrimitive", "Building...");
		Notification notification = builder.build();
		Log.d("AndroidPrimitive", " done!");
		Log.d("AndroidPrimitive", " Intent creation...");
		// Creating intent
		Intent notificationPublisherIntent = new Intent(context, AP_LocalNotifications_Publisher.class);
		notificationPublisherIntent.putExtra(AP_LocalNotifications_Publisher.NOTIFICATION_ID, _reference);
		notificationPublisherIntent.putExtra(AP_LocalNotifications_Publisher.NOTIFICATION, notification);
		Log.d("AndroidPrimitive", "done!");
		
		Log.d("AndroidPrimitive", "Pending intent...");
		// _reference is the request code, so each reference owns its own alarm.
		// FLAG_CANCEL_CURRENT replaces an earlier schedule that used the same reference.
		final PendingIntent scheduleIntent = PendingIntent.getBroadcast(context, _reference, notificationPublisherIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Log.d("AndroidPrimitive", "done!");
		
		// Long arithmetic, so that delays above about 24.8 days don't overflow an int.
		long fireDelayInMilliseconds = _fireInSeconds * 1000L;
		long nextFireAt = SystemClock.elapsedRealtime() + fireDelayInMilliseconds;

		// Counts time since boot, including sleep, and wakes the device. From API 19 the system
		// may deliver set() alarms later than requested.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextFireAt, scheduleIntent);
		Log.d("AndroidPrimitive", "Scheduled a notification in " + _fireInSeconds + " seconds");
	}
	
	public void CancelNotification(int _reference)
	{
		Context context = GetContext();
		
        Intent notificationPublisherIntent = new Intent(context, AP_LocalNotifications_Publisher.class);
        // Same component and request code as when scheduling. PendingIntent matching ignores
        // extras, so this finds the scheduled alarm without the notification.
        PendingIntent scheduleIntent = PendingIntent.getBroadcast(context, _reference,  notificationPublisherIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
	    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.cancel(scheduleIntent);
		
	    Log.d("AndroidPrimitive", "Canceled notification with ID " + _reference);
	}
}

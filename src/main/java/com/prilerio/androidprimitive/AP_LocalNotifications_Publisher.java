/*
 * Posts the notification carried by an alarm's intent. onReceive reads the Notification stored
 * under NOTIFICATION and hands it to the system NotificationManager under the int stored under
 * NOTIFICATION_ID.
 */
package com.prilerio.androidprimitive;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that AP_LocalNotifications schedules and posts its notification.
 */
public class AP_LocalNotifications_Publisher extends BroadcastReceiver
{
	// Extra keys of the alarm's intent
	public static final String NOTIFICATION_ID = "notification-id";
	public static final String NOTIFICATION = "notification";

	@Override
	public void onReceive(Context _context, Intent _intent)
	{
		NotificationManager notificationManager = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = _intent.getParcelableExtra(NOTIFICATION);
		// An intent without the id extra posts under 0. A later post with the same id replaces the
		// shown notification.
		notificationManager.notify(_intent.getIntExtra(NOTIFICATION_ID, 0), notification);
	}
}

/*
 * Tests local notifications. Each test first has a channel created, then schedules through
 * AP_LocalNotifications and reads the pending alarms from the shadow AlarmManager. One test fires
 * an alarm by hand, which delivers its intent to AP_LocalNotifications_Publisher. It then reads
 * the posted notification from the shadow NotificationManager by its id.
 */
package com.prilerio.androidprimitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

public class LocalNotificationsTest extends UnityHost
{
	private AP_LocalNotifications m_Notifications;
	private NotificationManager m_NotificationManager;
	private AlarmManager m_AlarmManager;

	// The game declares its launcher activity, and a Unity script creates the channel first
	@Before
	public void DeclareLauncherAndChannel()
	{
		Context context = m_Game.get();
		// Registered with a MAIN/LAUNCHER filter, so the package manager finds it as the package's
		// launcher activity.
		ComponentName launcher = new ComponentName(context, "com.unity3d.player.UnityPlayerActivity");
		ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
		packageManager.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(launcher, filter);
		m_NotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		m_AlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		m_Notifications = AndroidPrimitive.Instance.LocalNotifications;
		m_Notifications.CreateNotificationChannel("game", "Game", "Game news");
	}

	private List<ScheduledAlarm> Alarms()
	{
		return shadowOf(m_AlarmManager).getScheduledAlarms();
	}

	@Test
	public void onlyTheFirstChannelIsCreated()
	{
		m_Notifications.CreateNotificationChannel("other", "Other", "Ignored");
		// The channel made before each test stays the only one; a second CreateNotificationChannel
		// adds nothing, even with a new id.
		assertEquals(1, m_NotificationManager.getNotificationChannels().size());
		NotificationChannel channel = m_NotificationManager.getNotificationChannel("game");
		assertEquals("Game", channel.getName());
		assertEquals("Game news", channel.getDescription());
	}

	@Test
	public void aScheduledNotificationIsPostedWhenItsAlarmFires() throws Exception
	{
		m_Notifications.CreateNotification(7, "Title", "Text", "placeholder", "placeholder", 60);
		assertEquals(1, Alarms().size());
		ScheduledAlarm alarm = Alarms().get(0);
		// The delay is given in seconds and counted from elapsedRealtime: 60 s becomes now + 60000
		// ms.
		assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime);
		// Sending the alarm's PendingIntent broadcasts to the publisher, and idling the main
		// looper runs its onReceive before the notification is read.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();

		// 7 is the id passed to CreateNotification, which the publisher posts under.
		Notification notification = shadowOf(m_NotificationManager).getNotification(7);
		assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
		Context context = m_Game.get();
		// Icons are named as drawables and looked up in the game's package; an identifier of 0
		// would mean no such drawable.
		int placeholder = context.getResources().getIdentifier("placeholder", "drawable", context.getPackageName());
		assertTrue(placeholder != 0);
		assertEquals(placeholder, notification.getSmallIcon().getResId());
		assertNotNull(notification.getLargeIcon());
		assertNotNull(notification.contentIntent);
	}

	@Test
	public void aNotificationThirtyDaysAheadIsScheduledInTheFuture()
	{
		m_Notifications.CreateNotification(8, "Title", "Text", "placeholder", "placeholder", 30 * 24 * 3600);
		// 30 days is 2592000 s, and 2592000000 ms is past int's range of about 2147483647. The
		// expected value is computed in long, so it lies in the future.
		assertEquals(SystemClock.elapsedRealtime() + 30L * 24 * 3600 * 1000, Alarms().get(0).triggerAtTime);
	}

	@Test
	public void aCancelledNotificationNeverShows()
	{
		m_Notifications.CreateNotification(7, "Title", "Text", "placeholder", "placeholder", 60);
		m_Notifications.CancelNotification(7);
		// Cancelling before the alarm fires removes it from AlarmManager, so nothing is ever
		// posted.
		assertTrue(Alarms().isEmpty());
	}
}

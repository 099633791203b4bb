/*
 * Checks the local-notification plug-in against Robolectric's alarm and notification shadows. Each
 * test first builds the game activity, since the plug-in runs with it in place. alarm finds a
 * scheduled alarm by its PendingIntent's request code, which the tests expect to equal the
 * notification key, and it returns null when no alarm matches.
 */
package com.jalratec.aqblocalnotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.mobage.android.unity3d.MobageUnitySDKActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AQBLocalNotificationTest {

	private Application app = RuntimeEnvironment.getApplication();
	private ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
	private AQBLocalNotificationExecuter executer = new AQBLocalNotificationExecuter();

	@Before
	public void startGame() {
		Robolectric.buildActivity(MobageUnitySDKActivity.class).setup();
	}

	private ScheduledAlarm alarm(int key) {
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (shadowOf(a.operation).getRequestCode() == key) return a;
		}
		return null;
	}

	@Test
	public void sendNotificationSetsWakeupAlarmPerKey() {
		executer.SendNotification(2000000000000L, 1, "first");
		executer.SendNotification(2000000060000L, 2, "second");
		// Key 1 is sent a second time, so it replaces the first alarm: two alarms remain, and key
		// 1 carries the later time and the text "again".
		executer.SendNotification(2000000120000L, 1, "again");
		assertEquals(2, alarms.getScheduledAlarms().size());
		ScheduledAlarm a = alarm(1);
		assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
		assertEquals(2000000120000L, a.getTriggerAtMs());
		assertEquals("again", shadowOf(a.operation).getSavedIntent().getStringExtra("TEXT"));
	}

	@Test
	public void sendNotificationAddSecondsCountsFromNow() {
		long now = System.currentTimeMillis();
		executer.SendNotificationAddSeconds(90, 3, "later");
		long at = alarm(3).getTriggerAtMs();
		// The trigger must lie 90 seconds after some moment between the two clock reads that
		// surround the call.
		assertTrue(at >= now + 90000 && at <= System.currentTimeMillis() + 90000);
	}

	@Test
	public void clearNotificationCancelsOnlyThatKey() {
		executer.SendNotificationAddSeconds(60, 4, "a");
		executer.SendNotificationAddSeconds(60, 5, "b");
		executer.ClearNotification(4);
		assertNull(alarm(4));
		assertNotNull(alarm(5));
	}

	@Test
	public void firedAlarmPostsNotification() {
		Intent intent = new Intent(app, AQBNotificationReceiver.class).putExtra("PRIMARY_KEY", 7).putExtra("TEXT", "hello");
		// The receiver is called directly, as a fired alarm would call it. The second call posts
		// id 8, so notification 7 must keep its own text.
		new AQBNotificationReceiver().onReceive(app, intent);
		new AQBNotificationReceiver().onReceive(app, intent.putExtra("PRIMARY_KEY", 8));
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
		assertEquals("アトリエ", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("hello", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(app.getApplicationInfo().icon, n.icon);
		assertNotNull(n.getLargeIcon());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(7, n.defaults);
		assertFalse(shadowOf(n.contentIntent).isCanceled());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// A tap opens the game activity by explicit component in the test app's package.
		assertEquals("jp.mbga.a12019724/com.mobage.android.unity3d.MobageUnitySDKActivity", tap.getComponent().flattenToString());
	}
}

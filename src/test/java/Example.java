import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.jalratec.aqblocalnotification.AQBLocalNotificationExecuter;
import com.mobage.android.unity3d.MobageUnitySDKActivity;

import java.time.Duration;

import jp.co.obnonix.aqb.intentreceive.IntentReceiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The host's part, run by the README: a link opens the app, then the game's script schedules
 * notifications and the alarm service fires them.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		Uri link = Uri.parse(System.getProperty("link", "aqb://aqb/?rf=mygc%3DABC123"));
		Activity receiver = Robolectric.buildActivity(IntentReceiveActivity.class, new Intent(Intent.ACTION_VIEW, link)).create().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		System.out.println("VIAMYGC: \"" + receiver.getSharedPreferences(receiver.getPackageName(), Context.MODE_PRIVATE).getString("VIAMYGC", null) + "\"");
		Intent started = shadowOf(receiver).getNextStartedActivity();
		System.out.println("started: " + started.getComponent().getClassName());
		Activity game = Robolectric.buildActivity(MobageUnitySDKActivity.class, started).setup().get();

		AQBLocalNotificationExecuter executer = new AQBLocalNotificationExecuter();
		executer.SendNotification(System.currentTimeMillis(), 1, "素材が集まりました");
		executer.SendNotificationAddSeconds(0, 2, "調合が終わりました");
		executer.ClearNotification(2);
		AlarmManager am = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) alarm.operation.send();
		}
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : nm.getActiveNotifications()) {
			Notification n = posted.getNotification();
			System.out.println("notification " + posted.getId() + ": " + n.extras.getString(Notification.EXTRA_TITLE)
					+ " / " + n.extras.getString(Notification.EXTRA_TEXT)
					+ ", tap opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().flattenToString());
		}
	}
}

/*
 * Runs the host's flow end to end under Robolectric and prints what happens. A deep link goes
 * through IntentReceiveActivity, which starts the game activity. Local notifications are then
 * scheduled and fired, and finally the consent dialog is answered and six tracking requests are
 * caught by a MockWebServer. The test asserts nothing, so the printed lines are its output. The
 * system property link can replace the default link.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.jalratec.aqblocalnotification.AQBLocalNotificationExecuter;
import com.mobage.android.unity3d.MobageUnitySDKActivity;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import jp.co.obnonix.aqb.intentreceive.IntentReceiveActivity;
import jp.telvadex.tracking.android.GrandConnector;
import jp.telvadex.tracking.android.entity.GrandOrderDetail;
import jp.telvadex.tracking.android.permission.DialogType;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start that the README runs: it plays the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link", "aqb://aqb/?rf=mygc%3DABC123")));
		Activity receiver = Robolectric.buildActivity(IntentReceiveActivity.class, link).create().get();
		// Advancing the main looper by 10 ms lets the receiver's delayed start of the game
		// activity run, since IntentReceiveTest shows that nothing starts before that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// For the default link, where rf decodes to mygc=ABC123, this prints ABC123.
		System.out.println("VIAMYGC: \"" + receiver.getSharedPreferences(receiver.getPackageName(), Context.MODE_PRIVATE).getString("VIAMYGC", null) + "\"");
		Intent started = shadowOf(receiver).getNextStartedActivity();
		System.out.println("started: " + started.getComponent().getClassName());
		Activity game = Robolectric.buildActivity(MobageUnitySDKActivity.class, started).setup().get();

		AQBLocalNotificationExecuter executer = new AQBLocalNotificationExecuter();
		// The first notification is due now. The second is due in 0 seconds but is then cleared by
		// its key 2, so only key 1 can fire.
		executer.SendNotification(System.currentTimeMillis(), 1, "採取完了");
		executer.SendNotificationAddSeconds(0, 2, "調合完了");
		executer.ClearNotification(2);
		for (ScheduledAlarm alarm : shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			// Robolectric does not fire scheduled alarms by itself, so due ones are sent by hand
			// here, and the idle below runs the receiver.
			if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) alarm.operation.send();
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (StatusBarNotification posted : game.getSystemService(NotificationManager.class).getActiveNotifications()) {
			Notification n = posted.getNotification();
			System.out.println("notification " + posted.getId() + ": " + n.extras.getString(Notification.EXTRA_TITLE)
					+ " / " + n.extras.getString(Notification.EXTRA_TEXT)
					+ ", tap opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().flattenToString());
		}

		MockWebServer server = new MockWebServer();
		// This address matches the server that GrandConnectorTest expects the manifest meta-data
		// to name.
		server.start(InetAddress.getByName("127.0.0.1"), 8089);
		GrandConnector.setupPermission(DialogType.JAPANESE, game);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GrandConnector.event(game, "tutorial_end", "member1");
		GrandConnector.addCourse(game, "premium", "member1");
		GrandConnector.changeCourse(game, "standard", "member1");
		GrandConnector.removeCourse(game, "standard", "member1");
		GrandOrderDetail detail = new GrandOrderDetail();
		detail.add("gem100", 120, 2);
		GrandConnector.order(game, "order1", 240, "member1", detail);
		// The six requests are /track after allowing, the event, the three course calls and the
		// order. If takeRequest returns null after 5 seconds, getPath throws a
		// NullPointerException and the run ends.
		for (int i = 0; i < 6; i++) {
			RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
			System.out.println("server got " + request.getPath() + " " + request.getBody().readUtf8());
		}
		System.out.println("browser URL: " + GrandConnector.getBrowserUrl(game));
		server.shutdown();
	}
}

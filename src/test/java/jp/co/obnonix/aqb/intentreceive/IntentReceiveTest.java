/*
 * Checks that IntentReceiveActivity keeps the text after "mygc=" in the rf query value under
 * VIAMYGC, in the preferences named after the package. It then checks that the activity starts the
 * game activity and finishes once the main looper moves on. Links without that form store the
 * empty string. The last test checks MainActivity's single content view and its Settings menu
 * item.
 */
package jp.co.obnonix.aqb.intentreceive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;

import com.mobage.android.unity3d.MobageUnitySDKActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiveTest {

	private Activity open(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
		return Robolectric.buildActivity(IntentReceiveActivity.class, intent).create().get();
	}

	private String viaMyGC(Activity activity) {
		return activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE).getString("VIAMYGC", null);
	}

	@Test
	public void linkStoresValueThenStartsGameActivity() {
		Activity activity = open("aqb://aqb/?rf=mygc%3DABC123");
		// %3D decodes to "=", so rf is mygc=ABC123 and the value kept is ABC123.
		assertEquals("ABC123", viaMyGC(activity));
		// Back is ignored and nothing starts until 10 ms of main-looper time pass.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MobageUnitySDKActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherOrNoLinkStoresEmpty() {
		assertEquals("", viaMyGC(open("aqb://aqb/?rf=other123")));
		// rf=mygc without "=" and a value stores the empty string, as does a null data URI.
		assertEquals("", viaMyGC(open("aqb://aqb/?rf=mygc")));
		assertEquals("", viaMyGC(open(null)));
	}

	@Test
	public void mainActivityShowsLayoutAndMenu() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
	}
}

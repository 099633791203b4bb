package jp.telvadex.tracking.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import jp.telvadex.tracking.android.entity.GrandOrderDetail;
import jp.telvadex.tracking.android.permission.DialogType;
import jp.telvadex.tracking.android.permission.PermissionProxy;
import jp.telvadex.tracking.android.permission.Status;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GrandConnectorTest {

  /**
   * This is the browser URL with no id: the server from the manifest meta-data plus the test app's
   * package.
   */
  private static final String BROWSER = "http://127.0.0.1:8089/browser?app=jp.mbga.a12019724";

  private final MockWebServer server = new MockWebServer();
  private Activity activity;

  @Before
  public void start() throws Exception {
    ((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse());
    server.start(InetAddress.getByName("127.0.0.1"), 8089);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void stop() throws Exception {
    server.shutdown();
  }

  private void answer(String title, int button) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(title, shadowOf(dialog).getTitle());
    dialog.getButton(button).performClick();
    // Running the main looper lets the work started by the click, such as tracking, happen before
    // the test goes on.
    shadowOf(Looper.getMainLooper()).idle();
    ShadowAlertDialog.reset();
  }

  private JSONObject take(String path) throws Exception {
    RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
    assertEquals(path, request.getPath());
    JSONObject body = new JSONObject(request.getBody().readUtf8());
    assertEquals("jp.mbga.a12019724", body.getString("app"));
    // 36 is the length of a UUID.randomUUID string, which Application.generate stores as the id.
    assertEquals(36, body.getString("id").length());
    return body;
  }

  private String browserOpened() {
    Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
    // The helper accepts either no started activity or a VIEW intent with NEW_TASK, which is the
    // form TrackVirgin.open starts.
    assertTrue(intent == null || Intent.ACTION_VIEW.equals(intent.getAction()) && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    return intent == null ? null : intent.getDataString();
  }

  @Test
  public void allowingStartsTrackingAndIsAskedOnce() throws Exception {
    GrandConnector.setupPermission(DialogType.JAPANESE, activity);
    answer("データ送信", AlertDialog.BUTTON_POSITIVE);
    assertEquals(Status.ALLOW, PermissionProxy.getStatus(activity));
    take("/track");
    // The first allowed track opens the URL with "&id=" added, which matches
    // TrackVirgin.openBrowser when FORCE_BROWSER is off.
    assertTrue(browserOpened().startsWith(BROWSER + "&id="));

    GrandConnector.setupPermission(DialogType.JAPANESE, activity);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    GrandConnector.track(activity);
    take("/track");
    // browser_opened is already set, so this second track opens nothing.
    assertNull(browserOpened());
  }

  @Test
  public void refusedSendsNothingUntilRepaired() throws Exception {
    GrandConnector.setupPermission(DialogType.ENGLISH, activity);
    answer("Data sending", AlertDialog.BUTTON_NEGATIVE);
    assertEquals(Status.DENY, PermissionProxy.getStatus(activity));
    GrandConnector.track(activity);
    GrandConnector.event(activity, "login");
    // With DENY stored, neither call reaches the server, and waiting 500 ms with no request shows
    // it.
    assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    // getBrowserUrl still answers when consent is refused, and its URL has no id.
    assertEquals(BROWSER, GrandConnector.getBrowserUrl(activity));

    GrandConnector.repairPermission(DialogType.ENGLISH, activity);
    answer("Data sending", AlertDialog.BUTTON_POSITIVE);
    take("/track");
  }

  @Test
  public void forcedBrowserOpensOnceWithInterceptorUrl() throws Exception {
    // FORCE_BROWSER is set in the shadow package's meta-data, which Application.getMetaData reads,
    // before any call.
    shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
        .applicationInfo.metaData.putBoolean("jp.telvadex.tracking.FORCE_BROWSER", true);
    BrowserInterceptor interceptor = url -> url + "&via=app";
    assertEquals(BROWSER + "&via=app", GrandConnector.getBrowserUrl(activity, interceptor));
    GrandConnector.repairPermission(DialogType.JAPANESE, activity, interceptor);
    answer("データ送信", AlertDialog.BUTTON_POSITIVE);
    take("/track");
    // When the browser is forced, the interceptor's URL is opened as it is, without "&id=".
    assertEquals(BROWSER + "&via=app", browserOpened());
    GrandConnector.track(activity, interceptor);
    take("/track");
    assertNull(browserOpened());
  }

  @Test
  public void callsAreSentAndErrorsLogged() throws Exception {
    GrandConnector.repairPermission(DialogType.JAPANESE, activity);
    answer("データ送信", AlertDialog.BUTTON_POSITIVE);
    take("/track");
    GrandConnector.event(activity, "tutorial", "m1");
    assertEquals("m1", take("/event").getString("member_id"));
    GrandConnector.event(activity, "login");
    // Putting null removes app and id, leaving only what the call sent. The absent member id adds
    // no member_id key.
    assertEquals("{\"event_code\":\"login\"}", take("/event").put("app", null).put("id", null).toString());
    GrandConnector.addCourse(activity, "c1", "m1");
    assertEquals("c1", take("/course/add").getString("course_code"));
    GrandConnector.changeCourse(activity, "c2", "m1");
    take("/course/change");
    GrandConnector.removeCourse(activity, "c3", "m1");
    take("/course/remove");
    GrandOrderDetail detail = new GrandOrderDetail();
    detail.add("gem", 120, 3);
    GrandConnector.order(activity, "o1", 360, "m1", detail);
    // This expected string relies on Android's JSONObject keeping keys in insertion order.
    assertEquals("{\"order_id\":\"o1\",\"total\":360,\"member_id\":\"m1\",\"items\":[{\"item_code\":\"gem\",\"price\":120,\"count\":3}]}",
        take("/order").put("app", null).put("id", null).toString());

    // One 500 is queued for the next request only, and later requests fall back to the empty 200.
    server.enqueue(new MockResponse().setResponseCode(500));
    GrandConnector.event(activity, "boom");
    take("/event");
    // The log may appear after the call returns, so the test polls for up to 5 seconds, 50 times
    // 100 ms.
    for (int i = 0; i < 50 && ShadowLog.getLogsForTag("GrandConnector Event").isEmpty(); i++) {
      Thread.sleep(100);
    }
    assertFalse(ShadowLog.getLogsForTag("GrandConnector Event").isEmpty());
  }
}

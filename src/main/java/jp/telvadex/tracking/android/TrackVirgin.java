/*
 * Opens the tracking server's browser page at most once per install. getBrowserUrl builds server +
 * "/browser?app=" + package and passes it through the optional interceptor. openBrowser adds the
 * launch id before it intercepts, while openBrowserByForce does not. Both end in open, which
 * checks and sets browser_opened in the shared preferences.
 */
package jp.telvadex.tracking.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The first-launch step: opens the browser once on the tracking server.
 */
final class TrackVirgin {

  private static final String OPENED = "browser_opened";

  static boolean isOpenBrowserByForce(Context context) {
    return Application.getMetaData(context).getBoolean("jp.telvadex.tracking.FORCE_BROWSER", false);
  }

  String getBrowserUrl(Context context, BrowserInterceptor interceptor) {
    return intercept(interceptor, Rest.getServer(context) + "/browser?app=" + context.getPackageName());
  }

  void openBrowserByForce(Context context, BrowserInterceptor interceptor) {
    open(context, getBrowserUrl(context, interceptor));
  }

  void openBrowser(Context context, BrowserInterceptor interceptor, Application app) {
    // Passing null here means the interceptor sees the URL only once, after "&id=" is appended.
    open(context, intercept(interceptor, getBrowserUrl(context, null) + "&id=" + app.id));
  }

  private static String intercept(BrowserInterceptor interceptor, String url) {
    return interceptor == null ? url : interceptor.intercept(url);
  }

  private static synchronized void open(Context context, String url) {
    SharedPreferences preferences = Application.getPreferences(context);
    if (!preferences.getBoolean(OPENED, false)) {
      // The flag is committed before startActivity. NEW_TASK lets a non-activity context start the
      // browser.
      preferences.edit().putBoolean(OPENED, true).commit();
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }
}

/*
 * Keeps one static flag, set by setup from the app's FLAG_DEBUGGABLE bit, which decides whether
 * error logs the full stack trace or only the exception's toString. Until setup runs, the flag is
 * false.
 */
package jp.telvadex.tracking.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Writes the library's errors to the log; a debuggable app also gets the stack trace.
 */
public final class Logger {

  private static boolean debuggable;

  private Logger() {
  }

  public static void setup(Context context) {
    debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  public static void error(String tag, String message, Exception e) {
    if (debuggable) {
      Log.e(tag, message, e);
    } else {
      Log.e(tag, message + ": " + e);
    }
  }
}

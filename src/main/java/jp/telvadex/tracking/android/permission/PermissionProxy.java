/*
 * Shows the consent dialog and stores the answer as a Status name under "permission" in the
 * library's preferences. setup shows the dialog only while the status is NONE, and repair always
 * shows it. Either button writes ALLOW or DENY, and ALLOW then calls GrandConnector.track with the
 * application context and the given interceptor.
 */
package jp.telvadex.tracking.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.telvadex.tracking.android.Application;
import jp.telvadex.tracking.android.BrowserInterceptor;
import jp.telvadex.tracking.android.GrandConnector;

/**
 * Asks the user whether the app may send tracking data, and keeps the answer.
 */
public class PermissionProxy {

  private static final String KEY = "permission";

  public static Status getStatus(Context context) {
    // When nothing is stored this gives NONE. valueOf throws IllegalArgumentException for stored
    // text that is not a Status name.
    return Status.valueOf(Application.getPreferences(context).getString(KEY, Status.NONE.name()));
  }

  /**
   * Asks only while the user has not answered yet.
   */
  public void setup(DialogType type, Activity activity, BrowserInterceptor interceptor) {
    if (getStatus(activity) == Status.NONE) {
      repair(type, activity, interceptor);
    }
  }

  /**
   * Asks again, whatever was stored; allowing starts tracking at once.
   */
  public void repair(DialogType type, final Activity activity, final BrowserInterceptor interceptor) {
    DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The dialog cannot be cancelled, so the negative button is the only other answer, and it
        // stores DENY.
        boolean allowed = which == DialogInterface.BUTTON_POSITIVE;
        Application.getPreferences(activity).edit()
            .putString(KEY, (allowed ? Status.ALLOW : Status.DENY).name()).commit();
        if (allowed) {
          // The application context is passed because it outlives the dialog's activity.
          GrandConnector.track(activity.getApplicationContext(), interceptor);
        }
      }
    };
    new AlertDialog.Builder(activity).setTitle(type.title).setMessage(type.message).setCancelable(false)
        .setPositiveButton(type.allow, answer).setNegativeButton(type.refuse, answer).show();
  }
}

/*
 * Builds the launch data that each tracking request carries. generate reads a UUID kept under "id"
 * in the library's private preferences, makes and commits one on first use, and pairs it with the
 * package name. getPreferences names the one preferences file that the consent answer and the
 * browser flag also use. getMetaData reads the manifest settings that give the server and the
 * forced-browser switch.
 */
package jp.telvadex.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

/**
 * The launch data that every request carries: the app's package and an id made at the first
 * launch and kept.
 */
public final class Application {

  final String packageName;
  final String id;

  private Application(String packageName, String id) {
    this.packageName = packageName;
    this.id = id;
  }

  /**
   * This is synchronized so that two concurrent first calls cannot each make and store a different
   * id.
   */
  static synchronized Application generate(Context context) {
    SharedPreferences preferences = getPreferences(context);
    String id = preferences.getString("id", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      preferences.edit().putString("id", id).commit();
    }
    return new Application(context.getPackageName(), id);
  }

  public static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences("jp.telvadex.tracking.android", Context.MODE_PRIVATE);
  }

  /**
   * The library's settings from the app's manifest meta-data.
   */
  static Bundle getMetaData(Context context) {
    try {
      Bundle metaData = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
      // An app with no meta-data, or a package lookup that fails, gives an empty Bundle, so
      // callers read default values instead of getting null.
      return metaData == null ? new Bundle() : metaData;
    } catch (PackageManager.NameNotFoundException e) {
      return new Bundle();
    }
  }
}

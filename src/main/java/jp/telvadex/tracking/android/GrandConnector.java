/*
 * Static entry point for a tracking library: calls either run a permission or browser helper or
 * send tracking data through Rest. The sending methods (track, event, the three course methods and
 * order) each set up Logger and read the saved permission Status. Only when that Status allows
 * sending do they do their network work on a new background thread, so they return at once and
 * report failures only to the log. The permission methods and getBrowserUrl run on the caller's
 * thread without that check, and the overloads without an interceptor pass null.
 */
package jp.telvadex.tracking.android;

import android.app.Activity;
import android.content.Context;

import jp.telvadex.tracking.android.bland.Service;
import jp.telvadex.tracking.android.entity.GrandOrderDetail;
import jp.telvadex.tracking.android.permission.DialogType;
import jp.telvadex.tracking.android.permission.PermissionProxy;
import jp.telvadex.tracking.android.permission.Status;
import jp.telvadex.tracking.android.utils.Logger;

public final class GrandConnector {

  /**
   * A private constructor means the class can't be instantiated; only its static methods are used.
   */
  private GrandConnector() {
  }

  public static void setupPermission(DialogType type, Activity activity) {
    setupPermission(type, activity, null);    
  }
  
  public static void setupPermission(DialogType type, Activity activity, BrowserInterceptor interceptor) {
    // A new PermissionProxy is made on every call, so no proxy state carries over between calls.
    PermissionProxy proxy = new PermissionProxy();
    proxy.setup(type, activity, interceptor);
  }
  
  public static void repairPermission(DialogType type, Activity activity) {
    repairPermission(type, activity, null);
  }
    
  public static void repairPermission(DialogType type, Activity activity, BrowserInterceptor interceptor) {
    PermissionProxy proxy = new PermissionProxy();
    proxy.repair(type, activity, interceptor);
  }

  public static void track(final Context applicationContext) {
    track(applicationContext, null);
  }
  
  /**
   * When the Status does not allow sending, nothing happens at all: no thread is started, nothing
   * is thrown and nothing is logged.
   */
  public static void track(final Context applicationContext, final BrowserInterceptor interceptor) {
    Logger.setup(applicationContext);
    final Status status = PermissionProxy.getStatus(applicationContext);
    if (status.isSend()) {
      // The two branches differ in order. The forced path opens the browser before
      // Application.generate, while the normal path generates the Application first because
      // openBrowser takes it as an argument.
      if (TrackVirgin.isOpenBrowserByForce(applicationContext)) {
        // 強制ブラウザオープン時は、ブラウザを開いてから処理を行う。
        (new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              final TrackVirgin tv = new TrackVirgin();
              tv.openBrowserByForce(applicationContext, interceptor);
              Application.generate(applicationContext);
              final Rest rest = new Rest(applicationContext);
              // An exception at any step, whether opening the browser, generating the Application
              // or sending, is caught below, so a failure skips all the steps after it.
              rest.track();
            } catch (Exception e) {
              Logger.error(Service.name.getText() + " Track", "trackのデータ送信が失敗しました", e);            
            }
          }
        })).start();
      } else {
        // 通常のブラウザオープン時は、Application を生成してからブラウザを開く。
        (new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              final Application app = Application.generate(applicationContext);
              final TrackVirgin tv = new TrackVirgin();
              tv.openBrowser(applicationContext, interceptor, app);
              final Rest rest = new Rest(applicationContext);
              rest.track();
            } catch (Exception e) {
              Logger.error(Service.name.getText() + " Track", "アプリ起動に失敗しました", e);
            }
          }
        })).start();        
      }
    }
  }
 
  public static void event(final Context applicationContext, String eventCode) {
    event(applicationContext, eventCode, null);
  }
  
  /**
   * The two-argument overload passes a null memberId. Each call starts its own thread, so calls
   * made in quick succession may reach the server in any order.
   */
  public static void event(final Context applicationContext, 
                           final String eventCode, 
                           final String memberId) {
    Logger.setup(applicationContext);
    final Status status = PermissionProxy.getStatus(applicationContext);
    if (status.isSend()) {
      (new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            final Rest rest = new Rest(applicationContext);
            rest.event(eventCode, memberId);
          } catch (Exception e) {
            Logger.error(Service.name.getText() + " Event","eventのデータ送信が失敗しました", e);
          }
        }
      })).start();
    }
  }
  
  public static void addCourse(final Context applicationContext, 
   											      	 final String courseCode, 
   											      	 final String memberId) {
    Logger.setup(applicationContext);
    final Status status = PermissionProxy.getStatus(applicationContext);
    if (status.isSend()) {
      (new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            final Rest rest = new Rest(applicationContext);
            rest.addCourse(courseCode, memberId);
          } catch (Exception e) {
            // Course and order failures are logged with the same tag and message as event
            // failures.
            Logger.error(Service.name.getText() + " Event","eventのデータ送信が失敗しました", e);
          }
        }
      })).start();
    }
  }
  
  public static void changeCourse(final Context applicationContext, 
     																final String courseCode, 
     																final String memberId) {
    Logger.setup(applicationContext);
    final Status status = PermissionProxy.getStatus(applicationContext);
    if (status.isSend()) {
      (new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            final Rest rest = new Rest(applicationContext);
            rest.changeCourse(courseCode, memberId);
          } catch (Exception e) {
            Logger.error(Service.name.getText() + " Event","eventのデータ送信が失敗しました", e);
          }
        }
      })).start();
    }
  }
  
  public static void removeCourse(final Context applicationContext, 
   																final String courseCode,
					                        final String memberId) {
    Logger.setup(applicationContext);
    final Status status = PermissionProxy.getStatus(applicationContext);
    if (status.isSend()) {
      (new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            final Rest rest = new Rest(applicationContext);
            rest.removeCourse(courseCode, memberId);
          } catch (Exception e) {
            Logger.error(Service.name.getText() + " Event","eventのデータ送信が失敗しました", e);
          }
        }
      })).start();
    }
  }
  
  public static void order(final Context applicationContext, 
                           final String orderId, 
                           final int total,
                           final String memberId,
                           final GrandOrderDetail detail) {
    Logger.setup(applicationContext);
    final Status status = PermissionProxy.getStatus(applicationContext);
    if (status.isSend()) {
      (new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            final Rest rest = new Rest(applicationContext);
            rest.order(orderId, total, memberId, detail);
          } catch (Exception e) {
            Logger.error(Service.name.getText() + " Event","eventのデータ送信が失敗しました", e);
          }
        }
      })).start();
    }
  }
  
  public static String getBrowserUrl(final Context applicationContext) {
    return getBrowserUrl(applicationContext, null);
  }
  
  /**
   * Unlike the sending methods, this neither calls Logger.setup nor checks Status. It runs on the
   * caller's thread and returns whatever TrackVirgin.getBrowserUrl returns.
   */
  public static String getBrowserUrl(final Context applicationContext, BrowserInterceptor interceptor) {
    TrackVirgin tv = new TrackVirgin();
    return tv.getBrowserUrl(applicationContext, interceptor);
  }
}

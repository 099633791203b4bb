package jp.telvadex.tracking.android;

/**
 * Handed in by the app to change the browser URL.
 */
public interface BrowserInterceptor {

  /**
   * Takes the library's URL and returns the one to open.
   */
  String intercept(String url);
}

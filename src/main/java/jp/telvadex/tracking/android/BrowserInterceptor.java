package jp.telvadex.tracking.android;

/**
 * Handed in by the app to change the browser URL.
 */
public interface BrowserInterceptor {

  /**
   * Gets the URL that the library built and returns the URL to open.
   */
  String intercept(String url);
}

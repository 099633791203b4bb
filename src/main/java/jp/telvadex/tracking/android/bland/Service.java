/*
 * Holds one constant, name, whose getText always returns "GrandConnector".
 */
package jp.telvadex.tracking.android.bland;

/**
 * The library's texts, such as its name in log tags.
 */
public enum Service {
  name("GrandConnector");

  private final String text;

  Service(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}

/*
 * NONE means the user has not answered yet. isSend is true only for ALLOW.
 */
package jp.telvadex.tracking.android.permission;

/**
 * The user's stored answer to the consent dialog.
 */
public enum Status {
  NONE, ALLOW, DENY;

  public boolean isSend() {
    return this == ALLOW;
  }
}

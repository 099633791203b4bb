/*
 * Each constant carries the four texts of the consent dialog: its title, its message, and the
 * labels of the allow and refuse buttons. PermissionProxy.repair reads these fields directly.
 */
package jp.telvadex.tracking.android.permission;

/**
 * The language of the consent dialog.
 */
public enum DialogType {
  JAPANESE("データ送信", "利用データを送信してもよいですか？", "許可する", "許可しない"),
  ENGLISH("Data sending", "May this app send its usage data?", "Allow", "Refuse");

  final String title;
  final String message;
  final String allow;
  final String refuse;

  DialogType(String title, String message, String allow, String refuse) {
    this.title = title;
    this.message = message;
    this.allow = allow;
    this.refuse = refuse;
  }
}

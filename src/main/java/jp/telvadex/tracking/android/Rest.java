/*
 * Turns each tracking call into one JSON POST to the server named in the manifest meta-data, at a
 * path that names the call. The constructor reads the server and the launch data once. Every
 * method builds its own body and hands it to post, which adds the app and id keys, writes the body
 * as UTF-8 and throws an IOException for any non-2xx status. All failures reach the caller as
 * exceptions.
 */
package jp.telvadex.tracking.android;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.telvadex.tracking.android.entity.GrandOrderDetail;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends each call to the tracking server as one JSON POST, with the launch data. A null value is
 * left out.
 */
final class Rest {

  private final String server;
  private final Application app;

  Rest(Context context) {
    server = getServer(context);
    app = Application.generate(context);
  }

  static String getServer(Context context) {
    return Application.getMetaData(context).getString("jp.telvadex.tracking.SERVER");
  }

  void track() throws Exception {
    post("/track", new JSONObject());
  }

  void event(String eventCode, String memberId) throws Exception {
    post("/event", new JSONObject().put("event_code", eventCode).put("member_id", memberId));
  }

  void addCourse(String courseCode, String memberId) throws Exception {
    course("add", courseCode, memberId);
  }

  void changeCourse(String courseCode, String memberId) throws Exception {
    course("change", courseCode, memberId);
  }

  void removeCourse(String courseCode, String memberId) throws Exception {
    course("remove", courseCode, memberId);
  }

  private void course(String action, String courseCode, String memberId) throws Exception {
    post("/course/" + action, new JSONObject().put("course_code", courseCode).put("member_id", memberId));
  }

  void order(String orderId, int total, String memberId, GrandOrderDetail detail) throws Exception {
    JSONObject body = new JSONObject().put("order_id", orderId).put("total", total).put("member_id", memberId);
    // Without a detail the body has no items key at all, while an empty detail sends an empty
    // array.
    if (detail != null) {
      JSONArray items = new JSONArray();
      for (GrandOrderDetail.Item item : detail.getItems()) {
        // For example, detail.add("gem", 120, 3) gives {"item_code":"gem","price":120,"count":3}.
        // total is sent as the caller gave it and is not summed from the items.
        items.put(new JSONObject().put("item_code", item.itemCode).put("price", item.price).put("count", item.count));
      }
      body.put("items", items);
    }
    post("/order", body);
  }

  private void post(String path, JSONObject body) throws Exception {
    // These keys are added last, so they overwrite any app or id the body already had. The
    // caller's JSONObject is changed in place.
    body.put("app", app.packageName).put("id", app.id);
    HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
    try {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      OutputStream out = connection.getOutputStream();
      out.write(body.toString().getBytes("UTF-8"));
      out.close();
      int code = connection.getResponseCode();
      // Integer division keeps only the status class: 204 gives 2 and passes, while 301 gives 3
      // and 500 gives 5, and both throw.
      if (code / 100 != 2) {
        throw new IOException(path + " へのリクエストが失敗しました: " + code);
      }
    } finally {
      // This runs on success and on failure, so the connection is released even when the status
      // check throws.
      connection.disconnect();
    }
  }
}

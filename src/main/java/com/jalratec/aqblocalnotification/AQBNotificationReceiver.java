/*
 * Handles the alarm broadcast by posting a system notification. Its text comes from the intent and
 * its icons come from the app's own launcher icon. Tapping it starts a fixed launcher activity in
 * a new task, and auto-cancel then removes the notification.
 */
package com.jalratec.aqblocalnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class AQBNotificationReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing key falls back to 0. The key becomes the notification id, so a later broadcast
		// with the same key replaces the visible notification instead of adding a second one.
		int primary_key = intent.getIntExtra("PRIMARY_KEY", 0);
		
		final String text = intent.getStringExtra("TEXT");
		
		String titleMessage = "";
		int smallIconId = 0;
		Bitmap largeIconBit;
		
		titleMessage = "アトリエ";
		
		Intent recallIntent = new Intent();
		recallIntent.setClassName("jp.mbga.a12019724","com.mobage.android.unity3d.MobageUnitySDKActivity");
		recallIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		recallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The fixed request code 256 with FLAG_UPDATE_CURRENT makes all notifications share one
		// content PendingIntent rather than one per key.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 256, recallIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		PackageManager pm = context.getPackageManager();
		
		//アイコンの取得
		ApplicationInfo appInfo;
		try{
			appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
			// Without the application info there is no icon to use, so no notification is posted.
			return;
		} // try
		smallIconId = appInfo.icon;
		largeIconBit = BitmapFactory.decodeResource(context.getResources(),smallIconId);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(contentIntent);
		builder.setTicker(titleMessage);
		builder.setSmallIcon(smallIconId);
		builder.setContentTitle(titleMessage);
		builder.setContentText(text);
		builder.setLargeIcon(largeIconBit);
		builder.setWhen(System.currentTimeMillis());
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		builder.setAutoCancel(true);
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(primary_key, builder.build());

	}

}

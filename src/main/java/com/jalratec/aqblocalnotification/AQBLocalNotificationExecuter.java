/*
 * Schedules and cancels alarms that later broadcast to AQBNotificationReceiver, which then shows a
 * notification with the given key and text. Each method builds an explicit intent to the receiver
 * from the application context of the current Unity activity. It wraps that intent in a broadcast
 * PendingIntent whose request code is primary_key, so each key maps to one alarm. Scheduling with
 * a key already in use replaces the earlier alarm and its extras, and ClearNotification cancels by
 * the same key.
 */
package com.jalratec.aqblocalnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AQBLocalNotificationExecuter
{
	public void SendNotification(long timestamp, int primary_key, String text){
		Activity activity = UnityPlayer.currentActivity;
		final Context context = activity.getApplicationContext();

		final Intent intent = new Intent(context, AQBNotificationReceiver.class);
		intent.putExtra("PRIMARY_KEY", primary_key);
		intent.putExtra("TEXT", text);

		Calendar calendar = Calendar.getInstance();
		// timestamp is wall-clock epoch milliseconds; RTC_WAKEUP below fires at that moment and
		// wakes the device if it is asleep.
		calendar.setTimeInMillis(timestamp);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, primary_key, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
	
	public void SendNotificationAddSeconds(int addSec, int primary_key, String text){
		Log.i("Unity", "Start sendNotification ID:" + primary_key + "addSec:" + addSec);
		Activity activity = UnityPlayer.currentActivity;
		final Context context = activity.getApplicationContext();

		final Intent intent = new Intent(context, AQBNotificationReceiver.class);
		intent.putExtra("PRIMARY_KEY", primary_key);
		intent.putExtra("TEXT", text);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Example: addSec 90 at current time T gives T + 90000 ms; a zero or negative addSec gives
		// a time already past, which the alarm service fires at once.
		calendar.add(Calendar.SECOND, addSec);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, primary_key, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

		Log.i("Unity", "Finish sendNotification");
	}
	
	public void ClearNotification(int primary_key){
		Log.i("Unity", "Cancel Notification ID:" + primary_key);
		Activity activity = UnityPlayer.currentActivity;
		final Context context = activity.getApplicationContext();

		final Intent intent = new Intent(context, AQBNotificationReceiver.class);
		// This intent carries no extras, but PendingIntent and alarm matching ignore extras, so
		// the same component and request code identify the alarm that was scheduled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, primary_key, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}
}

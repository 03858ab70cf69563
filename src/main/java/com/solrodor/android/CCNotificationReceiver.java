/*
 * Receives the local-notification alarms that CCMirrorBridge schedules and posts each one as a
 * notification with the id idx, carrying the title and msg extras; tapping it opens the app's
 * launcher activity.
 */
package com.solrodor.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Each alarm broadcast is handled on its own, and nothing is kept between calls.
 */
public class CCNotificationReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "local_notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the constant means a broadcast with a null action is ignored like any
		// other action.
		if (!CCMirrorBridge.NOTIFICATION_ACTION.equals(intent.getAction()))
			return;

		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		// A missing idx defaults to 0, so such alarms all share notification id 0 and replace one
		// another.
		int idx = intent.getIntExtra("idx", 0);
		Log.i("Unity", "LocalNotification " + idx + "|" + title + "|" + msg);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification has to name a channel. Creating a channel that already exists
		// only updates it, so doing this on every alarm is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Using idx as the request code keeps one PendingIntent per notification id.
		PendingIntent contentIntent = PendingIntent.getActivity(context, idx, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title).setContentText(msg)
				.setContentIntent(contentIntent).setAutoCancel(true);
		// Posting again with the same idx replaces the earlier notification.
		manager.notify(idx, builder.build());
	}
}

package com.telravan.soriabus.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import app.analytics.LoggerProvider;
import app.database.AppDatabase;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.NewsItem;
import com.telravan.soriabus.presentation.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives pushes for the global, news, avisos and status topics, stores news items and may show a
 * notification for them.
 */
public class MyFcmListenerService extends FirebaseMessagingService {
	private LoggerProvider.Logger tracker;

	// Create a channel (required on Android 8.0 and higher)
	private void createNotificationChannel(String idNotificationChannel, String
			notificationChannelDescription) {
		// The user-visible name of the channel.
		CharSequence channelName = getString(R.string.preference_notification_activated_news);
		// On API 26 and later the channel's importance, sound, vibration and lights override the
		// settings on each notification's builder.
		int importance = NotificationManager.IMPORTANCE_DEFAULT;
		// Importance applied to all the notifications managed by the channel.
		NotificationChannel notificationChannel = null;

		// Check required API (register the channel with the system, required from API 26)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// Create channel
			notificationChannel = new NotificationChannel
					(idNotificationChannel, channelName, importance);
			// Configure the notification channel.
			notificationChannel.setDescription(notificationChannelDescription);

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Vibration pattern for notifications
			// posted to this channel, when the user has enabled vibration.
			if (pref.getBoolean("pref_notifications_vibrate", false))
				notificationChannel.setVibrationPattern(new long[]{400, 200, 700});

			// Set sound for notifications posted to the this channel, none unless enabled
			AudioAttributes attributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
					.build();
			notificationChannel.setSound(pref.getBoolean("pref_notifications_sound", false)
					? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null, attributes);

			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(getColor(R.color.blue_soriabus));

			// Assign new notification channel to the notification manager
			NotificationManager notificationManager =
					getSystemService(NotificationManager.class);
			// Recreating an existing channel id does not reset settings the user has changed, so
			// calling this on every message is harmless.
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	private void showNewsNotification(NewsItem newsItem, int idItemBd,
	                                  String notificationChannelIdNews) {
		// Track notification
		tracker.logEvent("Notifications",
				newsItem.getDateAsString() + "_" +
						newsItem.getTitleShort() + "_" +
						"shown");
		// Reset before the intent is built so MainActivity handles this notification's extra once
		// it opens.
		MainActivity.fromNotificationHandled = false;
		// Create an explicit intent for an Activity in your app
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("FROM_NOTIFICATION", newsItem);
		// Reuses a running MainActivity instead of stacking another copy on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The PendingIntent to launch our activity if the user selects this notification
		PendingIntent pendingIntent = PendingIntent.getActivity
				(this, idItemBd, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		// Get preferences
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Check notifications options
		boolean withSound = pref.getBoolean
				("pref_notifications_sound", false);
		// Both preferences default to off, so sound and vibration apply only when explicitly
		// enabled.
		boolean withVibration = pref.getBoolean
				("pref_notifications_vibrate", false);

		// Build and show notification
		buildAndShowNotification(
				getResources().getString(R.string.notification_title),
				newsItem.getTitle(), pendingIntent,
				withSound, withVibration, idItemBd,
				notificationChannelIdNews);

	}

	// Builds and shows notification
	private void buildAndShowNotification(String title, String message,
	                                      PendingIntent pendingIntent, boolean withSound,
	                                      boolean vibration, int idNotification,
	                                      String notificationChannelId) {
		// Create notification builder
		// Builder class for creating notification
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this,
						notificationChannelId);

		// Supply icon
		mBuilder.setSmallIcon(R.drawable.ic_bus_small);
		// Supply a title
		mBuilder.setContentTitle(title);
		// Supply a message to be displayed
		mBuilder.setContentText(message);
		// Remove notification when user click
		mBuilder.setAutoCancel(true);
		// Set pending intent to be launch from notification
		mBuilder.setContentIntent(pendingIntent);
		// Set notification color
		mBuilder.setColor(getResources().getColor(R.color.blue_soriabus));
		// Style notification
		NotificationCompat.BigTextStyle style =
				new NotificationCompat.BigTextStyle();
		// Big text lets the full title show when the notification is expanded, instead of a single
		// truncated line.
		style.bigText(message);
		mBuilder.setStyle(style);
		// Use sound if specified from settings
		if (withSound) {
			mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		// Use vibration if specified from settings
		if (vibration) {
			// Alternating delay and on times in milliseconds: wait 1000, then vibrate 1000.
			mBuilder.setVibrate(new long[]{1000, 1000});
		}
		// Light the indicator when phone is turn off
		mBuilder.setLights(getResources().getColor(R.color.blue_soriabus),
				1000, 1000);


		// Get default system notification service
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);


		// Show notification
		// Even if this notification is already shown, it will be replaced by the new one
		notificationManager.notify(idNotification, mBuilder.build());
	}

	// Subscribes to topic
	private void subscribeToTopic(String idTopic) {
		FirebaseMessaging.getInstance().subscribeToTopic
				(idTopic);
	}

	@Override
	public void onMessageReceived(RemoteMessage
	                                      remoteMessage) {
		// Fetched on every message because the service can be created without the application
		// having handed over a logger.
		tracker = LoggerProvider.getLogger(this);

		// Get from notification (topic, title, body)
		String from = remoteMessage.getFrom();
		// Get data
		Map<String, String> messageData = remoteMessage.getData();

		// Update status if received
		if (from.startsWith("/topics/status")) {
			// Missing keys give null, which is stored as is.
			String statusDate = messageData.get("date");
			String statusTitle = messageData.get("title");
			String statusContentOne = messageData.get("content_one");
			String statusContentTwo = messageData.get("content_two");
			// Save status information to preferences
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("status_title", statusTitle);
			editor.putString("status_content_one", statusContentOne);
			editor.putString("status_content_two", statusContentTwo);
			editor.putString("status_date", statusDate);
			// Writes asynchronously. A status message then falls through to the topic check below,
			// which returns because status is not one of the listed topics.
			editor.apply();
		}

		// Return if notification it does not comes from the desired topic
		if (!from.startsWith("/topics/global") &&
				!from.startsWith("/topics/news") &&
				!from.startsWith("/topics/avisos"))
			return;

		// Create newsItem from remoteMessage
		NewsItem newsItem = new NewsItem(messageData);

		// Track received notification
		tracker.logEvent("Notifications",
				newsItem.getDateAsString() + "_" +
						newsItem.getTitleShort() + "_" +
						"received");

		// Insert new notification to database
		AppDatabase appDatabase = new AppDatabase(getApplicationContext());
		// The database row id also becomes the notification id, so each stored item gets its own
		// notification instead of replacing the last.
		long idItemBd = appDatabase.insertNewsItem(newsItem);

		// Notify news activity/fragment using localBroadcast
		Intent intent = new Intent("Received_notification");
		// Sent whether or not a notification is shown, so open news screens refresh either way.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		// Show notification only if on notifications are activated
		// Get preferences
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Get if notifications are activated
		boolean activeNotifications = pref.getBoolean
				("pref_notifications_active", true);
		// Define notification channel: its sound and vibration are fixed once it exists, so each
		// choice of those two preferences gets a channel id of its own.
		String notificationChannelIdNews =
				getString(R.string.preference_notification_activated_news)
						+ (pref.getBoolean("pref_notifications_sound", false) ? "_sound" : "")
						+ (pref.getBoolean("pref_notifications_vibrate", false) ? "_vibrate" : "");
		// Create notification channel
		createNotificationChannel
				(notificationChannelIdNews,
						getString(R.string.preference_notification_activated_news_description));

		// Show notification only if activated AND the notification
		// has sendNotification value true
		if (activeNotifications &&
				messageData.get(NewsItem.KEY_SEND_NOTIFICATION) != null &&
				messageData.get(NewsItem.KEY_SEND_NOTIFICATION).equals("true")) {
			// The long id is narrowed to int, which is the type notify() takes.
			showNewsNotification
					(newsItem, (int) idItemBd, notificationChannelIdNews);
		}
	}

	@Override
	public void onNewToken(String value) {
		// Subscribe to all topics again
		subscribeToTopic("global");
		subscribeToTopic("news");
		subscribeToTopic("avisos");
		// A new token may lose existing subscriptions, so all four topics are subscribed again.
		subscribeToTopic("status");
	}
}

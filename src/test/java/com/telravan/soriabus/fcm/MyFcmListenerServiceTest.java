/*
 * Feeds RemoteMessages straight into MyFcmListenerService.onMessageReceived and checks what each
 * one leaves behind: news rows in AppDatabase, a local broadcast, posted notifications and their
 * channels, status strings in default preferences, and topic subscriptions after a new token. push
 * builds a message from a topic sender and a data map, and notifications() reads everything the
 * shadow NotificationManager holds. Robolectric gives each test a fresh application, so the
 * database, preferences and notifications start empty.
 */
package com.telravan.soriabus.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import app.database.AppDatabase;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.telravan.soriabus.AppTestCase;
import com.telravan.soriabus.model.NewsItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

public class MyFcmListenerServiceTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * setupService creates the service and runs its onCreate before any message arrives.
     */
    private final MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);

    private void push(String from, Map<String, String> data) {
        service.onMessageReceived(new RemoteMessage(from, data));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newsMessageIsStoredBroadcastAndNotified() {
        // A one-element array, so the anonymous receiver can change a value the lambda below also
        // reads.
        int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("Received_notification"));

        // A news-topic message with sendNotification "true": the test expects it stored as unread
        // news, broadcast and shown.
        push("/topics/news", Map.of("titleShort", "corte", "title", "Corte en la Alameda",
                "date", "2025-03-01", "sendNotification", "true"));

        AppDatabase db = new AppDatabase(app);
        assertEquals(1, db.countUnreadNews());
        assertEquals("Corte en la Alameda", db.getNewsItem(0).getTitle());
        assertEquals("2025-03-01", db.getNewsItem(0).getDateAsString());
        // LocalBroadcastManager delivers through a handler on the main looper, so the count only
        // changes once waitFor runs that looper, for 20 seconds at most.
        waitFor("broadcast", () -> broadcasts[0] == 1);
        assertEquals("Corte en la Alameda", shadowOf(notifications().get(0)).getContentText().toString());
    }

    @Test
    public void eachNewsNotificationOpensItsOwnItem() {
        push("/topics/news", Map.of("titleShort", "a", "title", "Primera", "sendNotification", "true"));
        push("/topics/news", Map.of("titleShort", "b", "title", "Segunda", "sendNotification", "true"));
        assertEquals(2, notifications().size());
        for (Notification notification : notifications()) {
            // Every content intent has to be immutable.
            assertTrue(shadowOf(notification.contentIntent).isImmutable());
            // The saved intent's FROM_NOTIFICATION extra has to be the NewsItem whose title is
            // that notification's text, so two notifications never open the same item.
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(shadowOf(notification).getContentText().toString(),
                    ((NewsItem) opens.getSerializableExtra("FROM_NOTIFICATION")).getTitle());
        }
    }

    /** The settings' sound and vibration reach the channel, which rules them from Android 8 on. */
    @Test
    public void notificationChannelFollowsSoundAndVibrationSettings() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("/topics/news", Map.of("titleShort", "a", "title", "Callada", "sendNotification", "true"));
        // With neither preference set, the first notification's channel has no sound and no
        // vibration.
        NotificationChannel quiet = manager.getNotificationChannel(notifications().get(0).getChannelId());
        assertNull(quiet.getSound());
        assertFalse(quiet.shouldVibrate());

        // After both settings are turned on, the next notification has to use a channel with sound
        // and vibration while the first keeps its quiet one; the loop tells them apart by text, so
        // "Sonora" expects loud true and "Callada" expects false.
        prefs.edit().putBoolean("pref_notifications_sound", true).putBoolean("pref_notifications_vibrate", true).commit();
        push("/topics/news", Map.of("titleShort", "b", "title", "Sonora", "sendNotification", "true"));
        for (Notification notification : notifications()) {
            NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
            boolean loud = shadowOf(notification).getContentText().toString().equals("Sonora");
            assertEquals(loud, channel.getSound() != null);
            assertEquals(loud, channel.shouldVibrate());
        }
    }

    @Test
    public void newsIsOnlyNotifiedWhenFlaggedAndNotificationsAreOn() {
        // Three pushes follow: one without the sendNotification flag, one flagged after
        // notifications are turned off, and one on another topic.
        push("/topics/avisos", Map.of("titleShort", "a", "title", "Sin aviso"));
        prefs.edit().putBoolean("pref_notifications_active", false).commit();
        push("/topics/global", Map.of("titleShort", "b", "title", "Apagadas", "sendNotification", "true"));
        push("/topics/other", Map.of("titleShort", "c", "title", "Otro tema", "sendNotification", "true"));
        // Two of the three are stored and none is shown.
        assertEquals(2, new AppDatabase(app).countNewsItems());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void statusMessageStoresTheStatusForTheFavouritesBanner() {
        // A status-topic message writes its four fields to preferences under status_ keys and
        // creates neither a news row nor a notification.
        push("/topics/status", Map.of("title", "Desvío", "content_one", "Línea 2",
                "content_two", "Por obras", "date", "2025-03-01"));
        assertEquals("Desvío", prefs.getString("status_title", null));
        assertEquals("Línea 2", prefs.getString("status_content_one", null));
        assertEquals("Por obras", prefs.getString("status_content_two", null));
        assertEquals("2025-03-01", prefs.getString("status_date", null));
        assertEquals(0, new AppDatabase(app).countNewsItems());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newTokenSubscribesTheFourTopicsAgain() {
        service.onNewToken("token");
        // containsAll lets other subscribed topics exist without failing the check.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics()
                .containsAll(List.of("global", "news", "avisos", "status")));
    }
}

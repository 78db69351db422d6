/*
 * Runs a foreground service that turns the flash news data in the start intent into one ongoing,
 * low-importance notification, replaced on each new start. buildNotification lists every item in
 * an inbox style and also writes each item's deeplink and label into the tap intent under numbered
 * keys. As a result, the line at index i matches deepLinki and flash_news_ga_labeli. A start
 * without usable data ends the service instead.
 */
package com.ixvevel.np.shared.flashNews;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.DeeplinkTransitionActivity;

import intents.PendingIntentHelper;
import rj.FlashNewsData;
import rj.FlashNewsItem;

/**
 * Shows the flash news as a sticky notification: the first card's title, the others listed. A tap
 * opens the deeplink router with the cards ("flashNewsNotification", "numOfViews", "deepLinkN",
 * "flash_news_ga_labelN"). Flash news that is off removes the notification and stops.
 */
public class FlashNewsForegroundService extends Service {

    public static final int NOTIFICATION_ID = 1009;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FlashNewsData data = intent != null ? intent.getParcelableExtra("flashNotificationData") : null;
        // Any of these stops the service: a missing intent, missing or empty items, or enabled not
        // exactly true. This check also guarantees that buildNotification has at least one item
        // for get(0).
        if (data == null || data.items == null || data.items.isEmpty() || !Boolean.TRUE.equals(data.enabled)) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        startForeground(NOTIFICATION_ID, buildNotification(data));
        // With START_NOT_STICKY, the system does not bring the service back with a null intent
        // after the process is killed.
        return START_NOT_STICKY;
    }

    private Notification buildNotification(FlashNewsData data) {
        String channelId = getPackageName() + "_Sticky";
        // Notification channels exist only from Android O on, and creating an existing channel id
        // again does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(channelId, "Flash News", NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(this, DeeplinkTransitionActivity.class)
                .putExtra("flashNewsNotification", true)
                .putExtra("numOfViews", data.items.size())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        for (int i = 0; i < data.items.size(); i++) {
            FlashNewsItem item = data.items.get(i);
            open.putExtra("deepLink" + i, item.deepLink).putExtra("flash_news_ga_label" + i, item.gaLabel);
            style.addLine(item.title);
        }
        // The first item supplies the title and the large icon. When the data has no timestamp,
        // the current time is used.
        FlashNewsItem first = data.items.get(0);
        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.icon_statusbar)
                .setContentTitle(first.title)
                .setLargeIcon(first.image)
                .setStyle(style)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setWhen(data.timestamp != null ? data.timestamp : System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntentHelper.getFlags(false)))
                .build();
    }
}

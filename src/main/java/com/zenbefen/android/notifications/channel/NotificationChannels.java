/*
 * Wraps the system NotificationManager, fetched once in the constructor and possibly null, and
 * offers channel creation and builder creation. Callers ensure a channel before posting a
 * notification built for the same id.
 */
package com.zenbefen.android.notifications.channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Creates the notification channels the app posts to (Oreo and later) and builders bound to
 * them. Earlier releases have no channels; the builders then just carry the id.
 */
public final class NotificationChannels {

    private final NotificationManager notificationManager;

    public NotificationChannels(Context context) {
        // May be null; every method that uses it checks first, and getNotificationManager hands
        // the null on to callers.
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Creates the channel if it doesn't exist yet; an existing channel keeps its settings.
     */
    public void ensureChannel(String channelId, String name) {
        // Channels exist only from API 26; older releases and a missing manager make this a no-op.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || notificationManager == null) {
            return;
        }
        // The lookup returns null only for an unknown id, so a channel the user has already tuned
        // is left as it is.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            // IMPORTANCE_HIGH applies only at creation; later calls never change it.
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public NotificationCompat.Builder createBuilder(Context context, String channelId) {
        // The id is passed as is, whether or not ensureChannel created a channel for it.
        return new NotificationCompat.Builder(context, channelId);
    }
}

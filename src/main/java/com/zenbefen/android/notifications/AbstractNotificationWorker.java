/*
 * Turns a notification broadcast into a system notification unless an earlier receiver of the
 * ordered broadcast has claimed it. onReceive checks the action, the result code and the message,
 * asks the subclass for the project's tag and title, ensures the channel, lets the subclass build
 * the notification and posts it under the tag and project id. Subclasses supply the texts, icon
 * and intents through the abstract hooks.
 */
package com.zenbefen.android.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zenbefen.android.notifications.channel.NotificationChannels;

/**
 * Receiver of the app's push broadcast "com.zenbefen.android.NOTIFICATION" (extras title, message,
 * projectId). The broadcast is ordered: an open screen shows it as a dialog and sets the result
 * code to 0; otherwise it reaches this receiver, which posts a system notification. The app
 * decides the texts, icon and the screen the notification opens.
 */
public abstract class AbstractNotificationWorker extends BroadcastReceiver {

    /**
     * PushService uses this constant as the action of the broadcast it sends.
     */
    public static final String ACTION_NOTIFICATION = "com.zenbefen.android.NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_NOTIFICATION.equals(intent.getAction())) {
            return;
        }
        // already shown by an open screen
        if (isOrderedBroadcast() && getResultCode() == 0) {
            // PushService starts the broadcast with RESULT_OK (-1), so 0 appears only when a
            // receiver ahead of this one changed the result.
            return;
        }

        String message = intent.getStringExtra("message");
        // A push without message text posts nothing, even with a title; the title extra is never
        // read here.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // -1 is both this default and what PushService sends for a push without projectId, so
        // project-less pushes share id -1.
        int projectId = intent.getIntExtra("projectId", -1);

        NotificationChannels channels = new NotificationChannels(context);
        // The tag serves as channel id and notification tag, and is passed twice to the builder,
        // as channel and as tag.
        String tag = getProjectTag(context, projectId);
        // The channel must exist before posting on Oreo and later; an existing channel is left
        // untouched, so its name stays as first created.
        channels.ensureChannel(tag, getProjectTitle(context, projectId));

        // The message becomes the summary and the current time the when stamp.
        NotificationCompat.Builder builder = createProjectBuilder(channels, context, tag, projectId, tag,
                message, System.currentTimeMillis());
        // notify with the same tag and id replaces the project's previous notification instead of
        // adding a second one.
        if (channels.getNotificationManager() != null) {
            channels.getNotificationManager().notify(tag, projectId, builder.build());
        }
    }

    /**
     * Screen a notification of the project opens.
     */
    protected abstract Intent getProjectIntent(Context context, int projectId);

    /**
     * The app's main screen.
     */
    protected abstract Intent getMainIntent(Context context);

    /**
     * Builds the notification; onReceive passes the same value as channel and as tag.
     */
    protected abstract NotificationCompat.Builder createProjectBuilder(NotificationChannels notificationChannels, Context context,
                                                                       String channel, int projectId, String tag, String summary, long when);

    /**
     * Name of the project's notification channel.
     */
    protected abstract String getProjectTitle(Context context, int projectId);

    /**
     * Channel id and notification tag of the project.
     */
    protected abstract String getProjectTag(Context context, int projectId);

    protected abstract int getSmallIcon();
}

/*
 * Receives messages and token updates from Firebase Cloud Messaging and passes both on as
 * broadcasts inside the app: data messages as an ordered broadcast to the notification action,
 * tokens as a local broadcast.
 */
package com.zenbefen.android.notifications;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The app's end of the push service. A push becomes the ordered broadcast
 * AbstractNotificationWorker.ACTION_NOTIFICATION to this app: an open screen shows it as a dialog,
 * otherwise the app's notification worker posts it. A new token goes to CommunicationService
 * (FCM_REFRESH), which registers it for the projects.
 */
public class PushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read; title and message are copied as extras, and absent keys
        // become null extras.
        Map<String, String> data = remoteMessage.getData();
        String projectId = data.get("projectId");
        // Integer.parseInt throws NumberFormatException on a non-numeric projectId, which ends
        // this method without any broadcast.
        Intent intent = new Intent(AbstractNotificationWorker.ACTION_NOTIFICATION)
                .setPackage(getPackageName())
                .putExtra("title", data.get("title"))
                .putExtra("message", data.get("message"))
                .putExtra("projectId", projectId == null ? -1 : Integer.parseInt(projectId));
        // The initial result code RESULT_OK (-1) is what AbstractNotificationWorker compares with
        // 0, and setPackage keeps the broadcast inside this app.
        sendOrderedBroadcast(intent, null, null, null, Activity.RESULT_OK, null, null);
    }

    @Override
    public void onNewToken(String token) {
        // A local broadcast reaches only receivers registered in this process.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("com.zenbefen.android.service.FCM_REFRESH").putExtra("token", token));
    }
}

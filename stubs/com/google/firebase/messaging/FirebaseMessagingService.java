// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging; the served
// one is built on firebase-iid, whose FirebaseInstanceId the stand-in in iid/ replaces): the base
// of the app's service that the push service hands messages and new tokens to. No push service
// runs here; the callbacks do nothing until the app's service overrides them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}

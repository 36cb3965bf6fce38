/*
 * Hands each received broadcast to GPSIntentService.enqueueIntent, which moves location and
 * geofence handling into queued background work.
 */
package com.zenbefen.android.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class GPSBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GPSIntentService.enqueueIntent(context, intent);
    }

}

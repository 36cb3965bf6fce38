/*
 * Follows a location fix or a geofence transition from GPSBroadcastReceiver through
 * GPSIntentService to the server's pin store. Each test grants location permission and opens a
 * logged-in DashboardScreen. startHttp then binds port 8080 on a loopback address and makes that
 * address the user's server. The test builds the intent the system would send and hands it to the
 * receiver. It then calls the service's onHandleWork with the same intent on the test thread and
 * waits for the pin.
 */
package com.zenbefen.android.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import cc.zenbefen.appexport.DashboardScreen;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationResult;
import com.zenbefen.android.AppCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * GPS streaming and trigger: the phone's location or a geofence transition, delivered by the system
 * to GPSBroadcastReceiver, is written by GPSIntentService through the HTTP pin API and reaches the
 * device's pin.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    /**
     * Separator between the parts of a multi-value pin write.
     */
    private static final String SEP = "\0";

    @Test
    public void locationOfTheStreamIsPutToThePinOverHttp() throws Exception {
        // Permission is granted before the screen opens, so logging in can register the project's
        // stream.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try (DashboardScreen screen = new DashboardScreen()) {
            // Logging in registered the project's stream for location updates.
            assertNotNull(AppCache.getInstance().getGpsStreams().get(1));
            startHttp(screen);

            // Altitude and speed are set so that all four parts are sent. The pin text is
            // latitude, longitude, altitude and speed joined by NUL, each in Java's decimal string
            // form, so 34 becomes "34.0".
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(52.5);
            location.setLongitude(13.25);
            location.setAltitude(34);
            location.setSpeed(2);
            Intent intent = new Intent("com.zenbefen.android.service.GPS_LOCATION");
            intent.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                    LocationResult.create(Collections.singletonList(location)));

            Context app = RuntimeEnvironment.getApplication();
            new GPSBroadcastReceiver().onReceive(app, intent);
            JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The receiver does not write the pin itself. It queues exactly one job, which is
            // checked here.
            assertEquals(1, jobs.getAllPendingJobs().size());
            // The system then runs the queued work on the service.
            Robolectric.buildService(GPSIntentService.class).create().get().onHandleWork(intent);

            // Latitude, longitude, altitude and speed, in that order.
            screen.waitForPin(26, "52.5" + SEP + "13.25" + SEP + "34.0" + SEP + "2.0");
        }
    }

    @Test
    public void enteringTheTriggersAreaPutsOneAndLeavingItZero() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try (DashboardScreen screen = new DashboardScreen()) {
            // Logging in registered the project's trigger (an enter trigger) as a geofence.
            assertNotNull(AppCache.getInstance().getGpsTriggers().get(1));
            startHttp(screen);

            // An enter transition writes "1". The exit delivered after it writes "0", so the pin
            // is seen to change both ways.
            deliver(geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER));
            screen.waitForPin(25, "1");
            deliver(geofenceEvent(Geofence.GEOFENCE_TRANSITION_EXIT));
            screen.waitForPin(25, "0");
        }
    }

    /** As the system reports a geofence transition of the project's trigger (widget 32). */
    private static Intent geofenceEvent(int transition) {
        // The request id identifies the trigger the event belongs to. Region, expiry and
        // transition types are set because Geofence.Builder needs them to build.
        Geofence geofence = new Geofence.Builder().setRequestId("1-32")
                .setCircularRegion(52.5, 13.25, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
        ArrayList<byte[]> geofences = new ArrayList<>();
        // The geofence list travels as serialised SafeParcelable bytes. The cast is needed because
        // the builder returns the Geofence interface.
        geofences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence));
        Intent intent = new Intent("com.zenbefen.android.service.GPS_GEOFENCE");
        intent.putExtra("com.google.android.location.intent.extra.transition", transition);
        intent.putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
        return intent;
    }

    /** The receiver queues the work; the system then runs it on the service. */
    private static void deliver(Intent intent) {
        // A new service instance is built for every delivery, after the receiver has queued the
        // work.
        Context app = RuntimeEnvironment.getApplication();
        new GPSBroadcastReceiver().onReceive(app, intent);
        Robolectric.buildService(GPSIntentService.class).create().get().onHandleWork(intent);
    }

    /**
     * Without SSL the app reaches a local server's pin API on port 8080: the stand-in takes it on
     * a loopback address of its own (other test runs may hold others), which becomes the user's
     * server.
     */
    private static void startHttp(DashboardScreen screen) throws Exception {
        // Tries random 127.0.x.y addresses, with x in 1–250 and y in 2–251, until one binds port
        // 8080. Attempts run for i from 0 to 20, and after the 21st failure the last IOException
        // is thrown.
        Random random = new Random();
        for (int i = 0; ; i++) {
            String address = "127.0." + (1 + random.nextInt(250)) + "." + (2 + random.nextInt(250));
            try {
                screen.host.server.startHttp(address, 8080);
                // Only the address changes; the socket port stays host.port. refreshUser makes the
                // app take up the new server.
                screen.host.app.serverManager.setServer(address, screen.host.port);
                screen.host.app.refreshUser();
                break;
            } catch (IOException busy) {
                if (i == 20) {
                    throw busy;
                }
            }
        }
        // Robolectric's Network cannot resolve names; without an active network the client takes
        // its own fallback (system DNS)
        ShadowConnectivityManager connectivity = shadowOf(screen.host.app.getConnectivityManager());
        connectivity.setActiveNetworkInfo(null);
        connectivity.clearAllNetworks();
    }
}

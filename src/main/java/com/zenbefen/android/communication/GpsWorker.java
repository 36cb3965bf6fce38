/*
 * Turns a project's GPS widgets into phone location requests, with results delivered as broadcasts
 * to GPSBroadcastReceiver. prepareProject and prepareWidgets collect widgets and call prepare,
 * which drops the project's previous geofences and cached triggers, registers geofences for set-up
 * triggers, and starts or stops one location stream per project. Triggers and streams are stored
 * in AppCache under the project id, where later broadcast handling can find them. Map position
 * updates are requested at most once per worker, tracked in mapLocationRequested, until
 * releaseMapLocation removes them.
 */
package com.zenbefen.android.communication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.AppCache;
import com.zenbefen.android.AppLogger;
import com.zenbefen.android.gps.GPSBroadcastReceiver;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the phone-side location work of the GPS widgets. GPS triggers become geofences,
 * GPS streams become location updates, and maps showing the own position get map updates. The
 * system delivers them to GPSBroadcastReceiver (actions GPS_GEOFENCE, GPS_LOCATION and
 * MAP_LOCATION); GPSIntentService then reads the widgets stored here in AppCache, keyed by
 * project id.
 */
public final class GpsWorker {

    /**
     * Each action yields its own PendingIntent, so geofences, stream updates and map updates can
     * be removed separately.
     */
    private static final String ACTION_GEOFENCE = "com.zenbefen.android.service.GPS_GEOFENCE";
    private static final String ACTION_LOCATION = "com.zenbefen.android.service.GPS_LOCATION";
    private static final String ACTION_MAP = "com.zenbefen.android.service.MAP_LOCATION";

    /**
     * Milliseconds, as LocationRequest intervals are, so the map position is requested every 10
     * seconds.
     */
    private static final long MAP_INTERVAL = 10000L;

    private final Context context;
    private final CommunicationHandler handler;

    private final FusedLocationProviderClient locationClient;
    private final GeofencingClient geofencingClient;

    private boolean mapLocationRequested = false;

    public GpsWorker(Context context, CommunicationHandler handler) {
        this.context = context;
        this.handler = handler;
        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
        this.geofencingClient = LocationServices.getGeofencingClient(context);
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With request code 0 and FLAG_UPDATE_CURRENT, the same action always yields a matching
     * PendingIntent, which is what lets the remove calls find the earlier registration.
     */
    private PendingIntent createPendingIntent(String action) {
        Intent intent = new Intent(context, GPSBroadcastReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Registers (active project) or removes (inactive project) the GPS work of all its widgets.
     */
    public void prepareProject(Project project) {
        List<Widget> widgets = project.getAllWidgets();
        // prepare runs for inactive projects as well, since it is also the path that removes their
        // registrations.
        prepare(project, widgets.toArray(new Widget[0]));

        boolean hasMyLocationMap = false;
        // Map updates are only started here, never stopped; an inactive project just skips the
        // request.
        if (project.isActive()) {
            for (Widget widget : project.getWidgetsByType(WidgetType.MAP)) {
                if (widget instanceof Map && ((Map) widget).isMyLocationSupported) {
                    hasMyLocationMap = true;
                    break;
                }
            }
        }
        if (hasMyLocationMap) {
            requestMapLocation();
        }
    }

    /**
     * Same as prepareProject for the widgets of one list (e.g. a device tile's template).
     */
    public void prepareWidgets(Project project, WidgetList widgetList) {
        // The list's widgets come first and the project's are added only when not already present,
        // so duplicates are not registered twice.
        List<Widget> widgets = new ArrayList<>(widgetList.toList());
        for (Widget widget : project.getAllWidgets()) {
            if (!widgets.contains(widget)) {
                widgets.add(widget);
            }
        }
        prepare(project, widgets.toArray(new Widget[0]));
    }

    private void prepare(Project project, Widget[] widgets) {
        int projectId = project.getId();
        AppCache cache = AppCache.getInstance();

        List<GPSTrigger> triggers = new ArrayList<>();
        GPSStream stream = null;
        // Every trigger is kept, but only the first stream found is used for the project.
        for (Widget widget : widgets) {
            if (widget instanceof GPSTrigger) {
                triggers.add((GPSTrigger) widget);
            } else if (widget instanceof GPSStream && stream == null) {
                stream = (GPSStream) widget;
            }
        }

        // the previous registration of the project is dropped before the new one
        cache.removeGpsTrigger(projectId);
        // Geofences are removed by the ids the current triggers produce; removal is skipped when
        // there are none.
        List<String> requestIds = new ArrayList<>();
        for (GPSTrigger trigger : triggers) {
            requestIds.add(GPSTrigger.getRequestId(projectId, trigger.getId()));
        }
        if (!requestIds.isEmpty()) {
            geofencingClient.removeGeofences(requestIds);
        }

        // Without fine-location permission nothing new is registered, although the old
        // registration was already dropped above.
        if (project.isActive() && hasLocationPermission()) {
            registerTriggers(projectId, triggers, cache);
        }

        // When no stream should run, a cached one is removed; since all streams share one
        // PendingIntent, updates stop only once no project has a stream left.
        if (stream != null && project.isActive() && hasLocationPermission()) {
            cache.putGpsStream(projectId, stream);
            requestStreamLocation(stream);
        } else if (cache.getGpsStreams().get(projectId) != null) {
            cache.removeGpsStream(projectId);
            if (cache.getGpsStreams().size() == 0) {
                locationClient.removeLocationUpdates(createPendingIntent(ACTION_LOCATION));
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void registerTriggers(int projectId, List<GPSTrigger> triggers, AppCache cache) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        boolean hasGeofences = false;
        for (GPSTrigger trigger : triggers) {
            // a trigger without a location can't become a geofence
            if (trigger.isNotSetuped()) {
                continue;
            }
            cache.addGpsTrigger(projectId, trigger);
            // The radius is at least 1, e.g. a stored radius of 0 becomes a 1 meter circle.
            builder.addGeofence(new Geofence.Builder()
                    .setRequestId(GPSTrigger.getRequestId(projectId, trigger.getId()))
                    .setCircularRegion(trigger.getTriggerLat(), trigger.getTriggerLon(), Math.max(1, trigger.getTriggerRadius()))
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
            hasGeofences = true;
        }
        // With no usable trigger no request is sent.
        if (!hasGeofences) {
            return;
        }
        // 0 selects no initial trigger, so a phone already inside a fence gets no enter event when
        // it is added.
        builder.setInitialTrigger(0);
        try {
            geofencingClient.addGeofences(builder.build(), createPendingIntent(ACTION_GEOFENCE));
        } catch (SecurityException e) {
            AppLogger.logError("GPS", "addGeofences", e);
        }
    }

    @SuppressLint("MissingPermission")
    private void requestStreamLocation(GPSStream stream) {
        LocationRequest request = LocationRequest.create();
        // A non-positive interval falls back to GPSStream.DEFAULT_INTERVAL, and the fastest
        // interval equals the normal one so updates are not delivered more often.
        long interval = stream.getInterval() > 0 ? stream.getInterval() : GPSStream.DEFAULT_INTERVAL;
        request.setInterval(interval);
        request.setFastestInterval(interval);
        // Accuracy values other than high and low get balanced priority.
        switch (stream.getAccuracy()) {
            case GPSStream.ACCURACY_HIGH:
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                break;
            case GPSStream.ACCURACY_LOW:
                request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                break;
            default:
                request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
        }
        try {
            locationClient.requestLocationUpdates(request, createPendingIntent(ACTION_LOCATION));
        } catch (SecurityException e) {
            AppLogger.logError("GPS", "requestLocationUpdates", e);
        }
    }

    @SuppressLint("MissingPermission")
    private void requestMapLocation() {
        // The flag stops a second map request from other projects; permission is checked again
        // because the caller does not check it.
        if (mapLocationRequested || !hasLocationPermission()) {
            return;
        }
        LocationRequest request = LocationRequest.create();
        request.setInterval(MAP_INTERVAL);
        request.setFastestInterval(MAP_INTERVAL);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        try {
            locationClient.requestLocationUpdates(request, createPendingIntent(ACTION_MAP));
            // The flag is set only after the request call returned, so a SecurityException leaves
            // a later retry possible.
            mapLocationRequested = true;
        } catch (SecurityException e) {
            AppLogger.logError("GPS", "requestMapLocation", e);
        }
    }

    /**
     * Stops the map position updates (the service is going away).
     */
    public void releaseMapLocation() {
        // Only removes what this worker requested; without an earlier request nothing is called.
        if (mapLocationRequested) {
            locationClient.removeLocationUpdates(createPendingIntent(ACTION_MAP));
            mapLocationRequested = false;
        }
    }
}

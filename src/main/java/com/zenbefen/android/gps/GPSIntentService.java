/*
 * Turns location-service broadcasts into pin writes and widget refreshes. enqueueIntent copies
 * each broadcast into a fresh intent and queues it. onHandleWork then branches on the action:
 * geofence transitions set GPS trigger values, location fixes feed the GPS streams, and map
 * locations move each synchronized project's map widget. Trigger and stream values are written to
 * the server by sendPinValue, and changes are announced with an UPDATE_WIDGETS_BY_TYPE broadcast
 * built by createUpdateIntent. All three branches stop early unless a user is logged in and has a
 * server URL.
 */
package com.zenbefen.android.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.app.JobIntentService;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.transport.http.ZenbefenHttpClient;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationResult;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

import retrofit2.Response;

public class GPSIntentService extends JobIntentService {

    private final Logger logger = AppLogger.getInstance().getLogger(GPSIntentService.class);

    /**
     * Only the action and the extras are carried over. If reading the extras throws, the error is
     * logged and the broadcast is dropped. Every job uses id 1000, since JobIntentService expects
     * one id per service class.
     */
    static void enqueueIntent(Context context, Intent i) {
        /*
         * Creating new intent which carries only the action and a copy of the extras
         */
        Intent intent = new Intent();
        if (i.getExtras() != null) {
            try {
                //throws exception if extras cannot be read
                intent.putExtras(i.getExtras());
            } catch (RuntimeException e) {
                AppLogger.logError("GPS", "", e);
                return;
            }
        }
        intent.setAction(i.getAction());
        enqueueWork(context, GPSIntentService.class, 1000, intent);
    }

    /**
     * JobIntentService calls this on a background thread, so the blocking HTTP writes in
     * sendPinValue can run here.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        final String action = intent.getAction();
        if ("com.zenbefen.android.service.GPS_GEOFENCE".equals(action)) {
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            // An event that reports an error is dropped without touching any trigger.
            if (geofencingEvent.hasError()) {
                return;
            }

            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            // Dwell and any other transitions are ignored.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

                BaseApplication app = (BaseApplication) getApplication();
                User user = app.getCurrentUser();
                if (user.isNotLogged() || TextUtils.isEmpty(user.getUserServerUrl())) {
                    return;
                }

                SparseArray<LinkedList<GPSTrigger>> gpsTriggers = app.sessionManager.getGpsTriggers();

                List<Geofence> geofences = geofencingEvent.getTriggeringGeofences();
                for (Geofence geofence : geofences) {
                    int projectId;
                    int triggerId;
                    {
                        // The geofence request id yields {projectId, triggerId}. A null result
                        // means the id is not a trigger's, so it is skipped.
                        int[] ids = GPSTrigger.parseRequestId(geofence.getRequestId());
                        //skipping this one.
                        if (ids == null) {
                            continue;
                        }
                        projectId = ids[0];
                        triggerId = ids[1];
                    }

                    // A project with no trigger list gives null and is skipped.
                    LinkedList<GPSTrigger> gpsTriggerList = gpsTriggers.get(projectId);
                    if (gpsTriggerList != null) {
                        for (GPSTrigger gpsTrigger : gpsTriggerList) {
                            if (triggerId == gpsTrigger.getId() && gpsTrigger.isPinNotEmpty()) {
                                // The value is "1" only when the transition matches the trigger's
                                // direction. For an on-enter trigger, ENTER gives "1" and EXIT
                                // gives "0"; for an on-exit trigger, EXIT gives "1" and ENTER
                                // gives "0".
                                boolean etSet = geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER && gpsTrigger.isTriggerOnEnter();
                                boolean exSet = geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT && !gpsTrigger.isTriggerOnEnter();
                                gpsTrigger.setValue(etSet || exSet ? "1" : "0");
                                // The project id decoded from the request id serves for the
                                // token lookup and the update broadcast.
                                String token = app.serverManager.getTargetToken(projectId, gpsTrigger.getTargetId());
                                sendPinValue(app, projectId, token, gpsTrigger);
                                sendBroadcast(createUpdateIntent(WidgetType.GPS_TRIGGER, projectId));
                            }
                        }
                    }
                }
            }
        } else if ("com.zenbefen.android.service.GPS_LOCATION".equals(action)) {
            if (LocationResult.hasResult(intent)) {
                LocationResult locationResult = LocationResult.extractResult(intent);
                Location location = locationResult.getLastLocation();
                // A result without a last location ends the work without touching any stream.
                if (location == null) {
                    return;
                }

                BaseApplication app = (BaseApplication) getApplication();
                User user = app.getCurrentUser();
                if (user.isNotLogged() || TextUtils.isEmpty(user.getUserServerUrl())) {
                    return;
                }

                SparseArray<GPSStream> gpsStreams = app.sessionManager.getGpsStreams();

                // One encoded value built from latitude, longitude, altitude and speed is shared
                // by every stream in this pass.
                String value = HardwareMessage.create(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getSpeed());

                //for each stream write the location to its pin.
                int size = gpsStreams.size();
                for (int i = 0; i < size; i++) {
                    // The stream array's keys serve as dashboard ids, both for the token lookup
                    // and for the update broadcast.
                    int dashId = gpsStreams.keyAt(i);
                    GPSStream gpsStream = gpsStreams.valueAt(i);
                    if (gpsStream != null) {
                        if (gpsStream.isPinNotEmpty()) {
                            gpsStream.setValue(value);
                            String token = app.serverManager.getTargetToken(dashId, gpsStream.getTargetId());
                            sendPinValue(app, dashId, token, gpsStream);
                        }
                        // The broadcast is sent even for a stream without a pin, whose value was
                        // left unchanged.
                        sendBroadcast(createUpdateIntent(WidgetType.GPS_STREAMING, dashId));
                    }
                }
            }
        } else if ("com.zenbefen.android.service.MAP_LOCATION".equals(action)) {
            if (LocationResult.hasResult(intent)) {
                LocationResult locationResult = LocationResult.extractResult(intent);
                Location location = locationResult.getLastLocation();
                if (location == null) {
                    return;
                }

                BaseApplication app = (BaseApplication) getApplication();
                User user = app.getCurrentUser();
                if (user.isNotLogged() || TextUtils.isEmpty(user.getUserServerUrl())) {
                    return;
                }

                // For each synchronized project, the map widget returned by getWidgetByType is
                // moved to the new fix, and projects without one are skipped.
                for (Project project : UserProfile.INSTANCE.getSynchronizedProject()) {
                    Map map = (Map) project.getWidgetByType(WidgetType.MAP);
                    if (map == null) {
                        continue;
                    }

                    // The broadcast is sent only when either coordinate differs from the stored
                    // one. The new coordinates are stored narrowed to float.
                    if (Double.compare(map.lat, location.getLatitude()) != 0 || Double.compare(map.lon, location.getLongitude()) != 0) {
                        map.lat = (float) location.getLatitude();
                        map.lon = (float) location.getLongitude();
                        sendBroadcast(createUpdateIntent(WidgetType.MAP, project.getId()));
                    }
                }
            }
        }
    }

    /**
     * The dashboard id travels as the "id" extra, and the enum travels as a Serializable
     * "widgetType" extra.
     */
    private Intent createUpdateIntent(WidgetType widgetType, int dashId) {
        Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_TYPE");
        intent.putExtra("id", dashId);
        intent.putExtra("widgetType", widgetType);
        return intent;
    }

    private void sendPinValue(BaseApplication app, int projectId, String token, OnePinWidget onePinWidget) {
        // A missing token or an empty pin means nothing is written.
        if (token == null) {
            return;
        }
        if (!onePinWidget.isPinNotEmpty()) {
            return;
        }

        Response<Void> response = null;
        ZenbefenHttpClient httpClient = ZenbefenHttpClient.create(app);
        // The pin name is the pin type's code followed by the decimal index; for example, index 7
        // appends "7".
        String pin = onePinWidget.getPinType().code + String.valueOf(onePinWidget.getPinIndex());

        // Any throwable is only logged and leaves response null, which the fallback below treats
        // as a failure.
        try {
            response = httpClient.writePin(token, pin, onePinWidget.getValue());
        } catch (Throwable t) {
            AppLogger.logError("GPSIntentService", "write", t);
        }

        // For cloud users, a failed first write, whether it threw or returned a non-2xx status, is
        // retried once with the default client. A second failure is only logged.
        if (app.isCloudUser() && (response == null || !response.isSuccessful())) {
            ZenbefenHttpClient httpClientDefault = ZenbefenHttpClient.createDefault(app);
            try {
                httpClientDefault.writePin(token, pin, onePinWidget.getValue());
            } catch (Throwable t) {
                AppLogger.logError("GPSIntentService", "write ssl", t);
            }
        }
    }

}
